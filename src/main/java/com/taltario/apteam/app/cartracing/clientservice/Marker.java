/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.taltario.apteam.app.cartracing.clientservice;

public class Marker {

    public Marker() {

    }
}
