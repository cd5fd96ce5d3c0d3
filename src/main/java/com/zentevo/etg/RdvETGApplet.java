package com.zentevo.etg;

import java.applet.Applet;
import java.awt.BorderLayout;

// the viewer in a web page
public class RdvETGApplet extends Applet {
	public void init() {
		setLayout(new BorderLayout());
		add(new RdvETG(this));
	}
}
