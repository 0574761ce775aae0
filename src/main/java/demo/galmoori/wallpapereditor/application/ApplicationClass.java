/*
 * Runs once when the app process starts, before any activity, and sets process-wide state: both
 * ServiceType switches are set to REAL and LayoutUtils is initialized with the application
 * context.
 */
package demo.galmoori.wallpapereditor.application;

import android.app.Application;

import demo.galmoori.wallpapereditor.publisher.webalbum.ServiceType;
import demo.galmoori.wallpapereditor.util.LayoutUtils;

public class ApplicationClass extends Application {

    /**
     * 최초 시작되는 시점
     */
    @Override
    public void onCreate() {
        super.onCreate();

        ServiceType.setServiceType(ServiceType.REAL);
        demo.galmoori.wallpapereditor.publisher.api.util.ServiceType.setServiceType(demo.galmoori.wallpapereditor.publisher.api.util.ServiceType.REAL);
        LayoutUtils.init(getApplicationContext());
    }

    /**
     * A plain field on the one Application object, so every component that reaches it through
     * getApplication() shares the same value.
     */
    public int cropMode;

}
