/*
 * Holds four float values read through getters; nothing in the class assigns them, so each reads
 * 0.0 unless filled from outside.
 */
package com.veltalin.free.voluteonfree;

public class Advertising {
    private float inicio_App;
    private float fin_App;
    private float inicio_Video;
    private float fin_Video;

    public float getInicio_App() {
        return inicio_App;
    }

    public float getFin_App() {
        return fin_App;
    }

    public float getInicio_Video() {
        return inicio_Video;
    }

    public float getFin_Video() {
        return fin_Video;
    }

}
