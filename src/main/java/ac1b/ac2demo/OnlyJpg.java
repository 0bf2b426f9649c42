/*
 * Keeps only names ending in ".jpg", case-sensitive, so "A.JPG" is refused when listing a folder.
 */
package ac1b.ac2demo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Takes the ".jpg" names of a folder: the signatures saved on the SD card.
 */
class OnlyJpg implements FilenameFilter {
	public boolean accept(File dir, String name) {
		return name.endsWith(".jpg");
	}
}
