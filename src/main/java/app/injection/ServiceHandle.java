package app.injection;

import android.content.Context;

/**
 * Holds a context and the ServiceConnection that ServiceHandleFactory builds it from.
 */
public class ServiceHandle {
   private final Context context;
   private final ServiceConnection connection;

   public ServiceHandle(Context context, ServiceConnection connection) {
      this.context = context;
      this.connection = connection;
   }
}
