package cyvozo.util.gui;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The Metal theme of the player
 */
public class MyMetalTheme extends DefaultMetalTheme {
}
