package ac1b.ac2demo;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that listens to the GPS and network location providers. On a timer it reports
 * the latest usable fix to the server and publishes status text through loginstatusclass.
 */
public class alertService extends Service implements LocationListener
{

    /**
     * Runs on the Timer's thread every iMyGpsInterval ms, first after 5 s. Every exception becomes
     * status text, so a failed tick does not stop later ticks.
     */
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            StringBuilder text = new StringBuilder();
            String url = "";
            // getTime() of the fix this tick sends; -1 while it sends none.
            long iSentTStamp = -1;
            Date today = new Date();

            // GPS callback
            try {
                // Nothing is sent until a driver id is present.
                if(ac1d.sDrId.length() > 0 ) {

                    String result;
                    String gpsParameters = "";

                    // Default status; each branch below overwrites it.
                    loginstatusclass.sGpsStatus = "No Fix";
                    gpsParameters = ac1d.sBaseUrl2+"?id=loc&dr="+ ac1d.sDrId;
                    // A missing LocationManager is still reported to the server, with a marker in
                    // place of the latitude.
                    if (locationManager == null) {
                        url = gpsParameters + "&lat=No_Loc_Mgr" ;
                        loginstatusclass.sGpsStatus = "Location Manager not found " + today.toString() ;
                    } else {
                        // A GPS fix takes priority. The network fix is used only while lastGpsLoc
                        // is null, e.g. after a rejected GPS fix or a disabled provider.
                        if ( lastGpsLoc != null ) {
                            // Same timestamp as the last fix sent means nothing new. A "No_Change"
                            // request is still sent on every tick.
                            if( iLastGpsTStamp == lastGpsLoc.getTime()) {
                                url = gpsParameters + "&lat=No_Change" ;
                                loginstatusclass.sGpsStatus = "No Change " + today.toString() ;
                            } else {
                                try {
                                    iSentTStamp = lastGpsLoc.getTime();
                                    url = gpsParameters + "&time=" + Long.toString(iSentTStamp);
                                    url = url + "&lat=" + URLEncoder.encode(Double.toString(lastGpsLoc.getLatitude()), "UTF-8");
                                    url = url + "&long=" + URLEncoder.encode(Double.toString(lastGpsLoc.getLongitude()), "UTF-8");
                                    // Speed arrives in metres per second; 2.236936 converts it to
                                    // miles per hour, truncated by the int cast, e.g. 10 m/s -> 22.37
                                    // -> 22.
                                    url = url + "&spd=" + (int) (lastGpsLoc.getSpeed() * 2.236936F);
                                    url = url + "&brng=" + (int) lastGpsLoc.getBearing();
                                    url = url + "&accy=" + (int) lastGpsLoc.getAccuracy();
                                    // Remembers which source built this URL, so the matching
                                    // timestamp is stored after a successful request.
                                    lWasGps = true;
                                    lWasNet = false;
                                } catch (Exception e) {
                                    String msg = e.getMessage();
                                    if (msg == null) {
                                        msg = "Unknown Error";
                                    }
                                    loginstatusclass.sGpsStatus = msg + " " + today.toString() ;
                                    // An empty URL suppresses the request below.
                                    url = "";
                                }
                            }
                        } else if (lastNetLoc != null ) {
                            if( iLastNetTStamp == lastNetLoc.getTime()) {
                                url = gpsParameters + "&lat=No_Change" ;
                                loginstatusclass.sGpsStatus = "No Change " + today.toString() ;
                            } else {
                                try {
                                    iSentTStamp = lastNetLoc.getTime();
                                    url = gpsParameters + "&time=" + Long.toString(iSentTStamp);
                                    url = url + "&lat=" + URLEncoder.encode(Double.toString(lastNetLoc.getLatitude()), "UTF-8");
                                    url = url + "&long=" + URLEncoder.encode(Double.toString(lastNetLoc.getLongitude()), "UTF-8");
                                    url = url + "&spd=" + (int) (lastNetLoc.getSpeed() * 2.236936F);
                                    // Network fixes send a fixed bearing of -2, outside the 0-360
                                    // range of GPS bearings.
                                    url = url + "&brng=-2";
                                    url = url + "&accy=" + (int) lastNetLoc.getAccuracy();
                                    lWasGps = false;
                                    lWasNet = true;
                                } catch (Exception e) {
                                    String msg = e.getMessage();
                                    if (msg == null) {
                                        msg = "Unknown Error";
                                    }
                                    loginstatusclass.sGpsStatus = msg + " " + today.toString();
                                    url = "";
                                }
                            }
                        } else {
                            // Neither source has a fix: url stays empty and no request is made.
                            loginstatusclass.sGpsStatus = "No Fix " + today.toString() ;
                        }
                    }

                    if( url.length() > 0 ) {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setConnectTimeout(15 * 1000); // 15000 milliseconds
                        urlConnection.setReadTimeout(30 * 1000); // 30000 milliseconds
                        urlConnection.setRequestMethod("GET");
                        try (BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                            String line = "";
                            while ((line = r.readLine()) != null) {
                                text.append(line);
                                text.append('\n');
                            }
                        }
                        result = text.toString();
                        // The sent timestamp is stored only after the whole reply is read, so a
                        // failed request leaves the fix to be sent again on the next tick. It is
                        // the sent fix's, so a newer fix that came meanwhile still goes out.
                        if( lWasGps ) {
                            if( iSentTStamp >= 0 ) iLastGpsTStamp = iSentTStamp;
                        }
                        if( lWasNet ) {
                            if( iSentTStamp >= 0 ) iLastNetTStamp = iSentTStamp;
                        }
                        loginstatusclass.sGpsStatus = result + today.toString() ;

                    }
                }
            } catch (SocketException e) {
                loginstatusclass.sGpsStatus = e.getMessage() ;
                // loginHandler status is set only when null, so an existing message is kept.
                if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Socket Error";
            } catch (UnknownHostException e) {
                loginstatusclass.sGpsStatus = e.getMessage() ;
                if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Host Error";
            } catch (SocketTimeoutException e) {
                loginstatusclass.sGpsStatus = e.getMessage() ;
                if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Socket Timeout Error";
            } catch (Exception e) {
                loginstatusclass.sGpsStatus = e.getMessage() ;
                if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
            }
        }
    };

    /**
     * Timer period and GPS minimum update time, both 120 s; the network provider uses 125 s.
     */
    private static final long iMyGpsInterval = 120000;
    private static final long iMyNetInterval = 125000;

    /**
     * Shared between the location callbacks and the timer thread.
     */
    static Location lastGpsLoc, lastNetLoc;
    private static boolean lWasGps, lWasNet;
    /**
     * getTime() of the last fix sent per source, compared to detect an unchanged fix.
     */
    private static long iLastGpsTStamp, iLastNetTStamp;

    private final String myGpsProvider =  LocationManager.GPS_PROVIDER;
    private final String myNetProvider =  LocationManager.NETWORK_PROVIDER;

    static LocationManager locationManager;
    private Timer timer;

    //called when the service starts
    @Override
    public void onCreate() {
        try {
            // The timer starts even if the location service cannot be obtained; the task then
            // reports No_Loc_Mgr.
            timer = new Timer();
            timer.schedule(task, 5000, iMyGpsInterval);
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // GPS: at least 120 s or 5 m between updates; network: 125 s or 50 m.
                locationManager.requestLocationUpdates(myGpsProvider, iMyGpsInterval, 5, this);
                locationManager.requestLocationUpdates(myNetProvider, iMyNetInterval, 50, this);
            }
        } catch (Exception e) {
            loginHandler.sLoginStatus = e.getMessage();
            if (loginHandler.sLoginStatus == null) loginHandler.sLoginStatus = "Unknown Error";
        }
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        locationManager.removeUpdates(this);
        loginstatusclass.sGpsStat2 = "GPS Fix Off" ;
        loginstatusclass.sNetStat = "Net Fix Off" ;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Started service only; binding returns no interface.
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Network fixes are always accepted; a GPS fix is checked against the latest network fix.
        if(location.getProvider().compareTo(myNetProvider) == 0) {
            loginstatusclass.sNetStat = "Net: " + location.toString();
            lastNetLoc = location;
        } else if ( lastNetLoc != null ) {
            float results[] = {0.0f, 0.0f};
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), lastNetLoc.getLatitude(), lastNetLoc.getLongitude(), results);
            // A GPS fix is rejected when it lies farther from the network fix than its own
            // accuracy plus 1.5 times the network accuracy (10 m and 100 m allow 160 m), or when
            // speed is at least 53.6448 m/s (120 mph). Rejection clears lastGpsLoc, so the timer
            // falls back to the network fix.
            if ( results[0] > (location.getAccuracy() + (lastNetLoc.getAccuracy() * 1.5)) || location.getSpeed() >= 53.6448) {
                loginstatusclass.sGpsStat2 = "GPS bad fix: " + location.toString();
                lastGpsLoc = null;
            } else {
                loginstatusclass.sGpsStat2 = "GPS: " + location.toString();
                lastGpsLoc = location;
            }
        } else {
            // With no network fix to compare against, every GPS fix is accepted.
            loginstatusclass.sGpsStat2 = "GPS: " + location.toString();
            lastGpsLoc = location;
        }
    }


    @Override
    public void onProviderDisabled(String provider) {
        // Disabling a provider drops its fix, so the timer stops reporting it.
        if(provider.compareTo(myGpsProvider) == 0) {
            loginstatusclass.sGpsStat2 = "GPS fix disabled" ;
            lastGpsLoc = null;
        } if(provider.compareTo(myNetProvider) == 0) {
            loginstatusclass.sNetStat = "NET fix disabled!" ;
            lastNetLoc = null;
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
