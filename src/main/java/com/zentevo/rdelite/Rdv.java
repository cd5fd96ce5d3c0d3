package com.zentevo.rdelite;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import com.zentevo.etg.RdeModbusAdapter;

import unnamed.j;
import unnamed.n;
import unnamed.o;

/**
 * Viewer of the rde model: the table of points, Start and Stop, a status line and a timings line.
 */
public class Rdv extends JPanel implements n, ActionListener {
	public o model = new o();
	public j adapter = new RdeModbusAdapter();
	public JButton startButton = new JButton("Start");
	public JButton stopButton = new JButton("Stop");
	public JLabel status = new JLabel(" ");
	public JLabel stats = new JLabel(" ");

	public JTable table = new JTable(model) {
		// only value cells of writable types, while started
		public boolean isCellEditable(int row, int col) {
			return adapter.isStarted()
					&& convertColumnIndexToModel(col) == model.getNumberColumnValue()
					&& !adapter.isTypeReadonly(model.getModelCellValue(model.getModelRowNode(row), "type"));
		}

		// an edited value is written to the device, the next poll shows it
		public void setValueAt(Object value, int row, int col) {
			try {
				adapter.write(model.getModelRowNode(row), (String) value);
			} catch (Exception e) {
				message(e.getMessage());
			}
		}
	};

	public Rdv() {
		this(null);
	}

	// the model is read from the code base of the applet, or from the application path
	public Rdv(Applet applet) {
		super(new BorderLayout());
		JPanel south = new JPanel(new GridLayout(3, 1));
		JPanel buttons = new JPanel();
		buttons.add(startButton);
		buttons.add(stopButton);
		south.add(buttons);
		south.add(status);
		south.add(stats);
		add(new JScrollPane(table));
		add(south, BorderLayout.SOUTH);
		startButton.addActionListener(this);
		stopButton.addActionListener(this);
		adapter.setModel(model);
		adapter.setView(this);
		URL rde = null;
		try {
			if (applet == null)
				rde = new URL(new File(".").toURI().toURL(), a("localhost") + "rde.xml");
			else
				rde = new URL(applet.getCodeBase(), a(applet.getCodeBase().getHost()) + "rde.xml");
			model.a(rde);
		} catch (Exception e) {
			message("Can't read " + rde + ": " + e.getMessage());
		}
	}

	// host name -> application path
	public String a(String host) {
		return "./";
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == stopButton)
				adapter.stop();
			else
				adapter.start();
		} catch (Exception x) {
			message(x.getMessage());
		}
	}

	public void displayStats(String last, String min, String max) {
		stats.setText("last cycle " + last + ", shortest " + min + ", longest " + max);
	}

	public void message(String s) {
		status.setText(s);
	}

	public String getViewCellValue(int row, int col) {
		return (String) model.getValueAt(row, col);
	}

	public void setViewCellValue(int row, int col, String value) {
		model.setValueAt(value, row, col);
	}
}
