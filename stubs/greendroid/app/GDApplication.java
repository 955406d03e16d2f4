// Stand-in for the GreenDroid library (greendroid.app.GDApplication): the Application base class
// of GreenDroid apps; the project's subclasses use only onCreate and onLowMemory.
package greendroid.app;

import android.app.Application;

public class GDApplication extends Application {
}
