/*
 * Stand-in for the ad service's ad session, which is not part of this app. It enters the
 * session registry when it is made, and its e() keeps the last screen state that it was told.
 */
package com.iab.omid.library.startapp.adsession;

public class b {

    public static final class a {
        private Boolean screenOn;

        public void a(boolean isScreenOn) {
            this.screenOn = isScreenOn;
        }

        /** The last screen state told, or null before the first. */
        public Boolean a() {
            return screenOn;
        }
    }

    private final a state = new a();

    public b() {
        com.iab.omid.library.startapp.b.a_2.a().a(this);
    }

    public a e() {
        return state;
    }
}
