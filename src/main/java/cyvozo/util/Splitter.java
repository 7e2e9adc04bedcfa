/*
 * Keeps one password in a static field shared across the whole program.
 */
package cyvozo.util;

/**
 * Holds the password of the video last transformed to CRM format
 */
public class Splitter {
	public static String passwd;
}
