/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant for code to reference.
 */
package zaltenix.net3g.hd.app.screen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "zaltenix.net3g.hd.app.screen.permission.C2D_MESSAGE";
    }
}
