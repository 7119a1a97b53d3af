package app.injection;

import android.content.Context;
import app.runtime.RuntimeComponent;

/**
 * Holds a context and the two runtime components, in the order ServiceConnectionFactory passes them.
 */
public class ServiceConnection {
   private final Context context;
   private final RuntimeComponent firstComponent;
   private final RuntimeComponent secondComponent;

   public ServiceConnection(Context context, RuntimeComponent firstComponent, RuntimeComponent secondComponent) {
      this.context = context;
      this.firstComponent = firstComponent;
      this.secondComponent = secondComponent;
   }
}
