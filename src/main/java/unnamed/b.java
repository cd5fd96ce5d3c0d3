/*
 * Builds and shows an application window in its constructor, with an icon from a class-path
 * resource; closing it exits the program.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

// application window
public class b extends JFrame {
	public b(String title, Component content, int width, int height, String icon) {
		super(title);
		setIconImage(new ImageIcon(getClass().getResource(icon)).getImage());
		getContentPane().add(content);
		setSize(width, height);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setVisible(true);
	}
}
