/*
 * Builder for sign-in clients used by the client API.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.ApiConnection;
import api.ClientApi;
import common.ClientConfig;

final class SignInClientFactory extends ClientApi.ClientBuilder {
   @Override
   public final ClientApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ApiConnection.ConnectCallback connectCallback, ApiConnection.FailureListener failureListener) {
      // The cast throws ClassCastException if the options are not SignInOptions.
      SignInOptions signInOptions = (SignInOptions)options;
      // Passes the context, looper, a true flag, the config, a value computed from the config, and
      // both connection listeners.
      return new com.google.android.gms.signin.internal.a_2(context, looper, true, config, com.google.android.gms.signin.internal.a_2.L(config), connectCallback, failureListener);
   }
}
