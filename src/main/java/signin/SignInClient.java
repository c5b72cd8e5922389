/*
 * A sign-in client that adds disconnect and callback-based response handling.
 */
package signin;

import api.ClientApi;
import auth.SignInCallbacks;

public interface SignInClient extends ClientApi.Client {
   void disconnect();

   void handleResponse(SignInCallbacks callbacks);
}
