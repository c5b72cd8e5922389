/*
 * A client builder that never returns a client. It calls a static method on the options, reads a
 * static field, and then throw null raises a NullPointerException.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ClientApi;
import common.ClientConfig;

final class UnsupportedClientFactory extends ClientApi.ClientBuilder {
   @Override
   public final ClientApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ApiConnection.ConnectCallback connectCallback, ApiConnection.FailureListener failureListener) {
      android.support.v4.media.session.c_2.a(options);
      int value = com.google.android.gms.signin.internal.a_2.Y;
      // This throws a NullPointerException on every call, so no code after this line can run.
      throw null;
   }
}
