/*
 * Extends Rdv with a host-to-path rule and a main entry point that passes a title, a new instance
 * built with the no-argument constructor, the numbers 800 and 500, and an icon path to b.
 */
package com.zentevo.etg;

import com.zentevo.rdelite.Rdv;

import java.applet.Applet;

import unnamed.b;

public class RdvETG extends Rdv {

    public RdvETG(Applet applet) {
        super(applet);
    }

    public RdvETG() {
        super();
    }


    // host name -> application path
    public String a(String anHost) {
        // Only the exact, case-sensitive "localhost" gives the relative path "./"; any other host,
        // such as "LOCALHOST", gets "/rdt/", and a null host throws NullPointerException.
        if (anHost.equals("localhost"))
            return "./";
        else
            return "/rdt/";
    }


    public static void main(String[] argv) {
        new b(
                "RDV ETG 1.0",
                new RdvETG(),
                800,
                500,
                "/icons/RdeETG16.jpg"
        );
    }
}
