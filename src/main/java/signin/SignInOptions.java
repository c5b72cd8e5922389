/*
 * Sign-in options in which every field is fixed at its default. Because of this, all instances
 * behave the same, and equals and hashCode match that.
 */
package signin;

import api.ClientApi;
import common.ObjectUtils;

public final class SignInOptions implements ClientApi.Options {
   /**
    * A shared instance to use when no options are given. Its arguments have no effect.
    */
   public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
   /**
    * These final fields are set inline and never reassigned, so they hold these values in every
    * instance.
    */
   private final boolean includeProfile = false;
   private final boolean includeEmail = false;
   private final String serverClientId = null;
   private final boolean offlineAccess = false;
   private final boolean forceCodeExchange = false;
   private final String hostedDomain = null;
   private final String accountName = null;
   private final Long expirySeconds = null;
   private final Long tokenTimeout = null;

   // The arguments are ignored: every instance holds the default values.
   SignInOptions(boolean includeProfile, boolean includeEmail, String serverClientId, boolean offlineAccess, String hostedDomain, String accountName, boolean forceCodeExchange, Long expirySeconds, Long tokenTimeout, SignInOptionsBuilder builder) {
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof SignInOptions)) {
         return false;
      } else {
         SignInOptions options = (SignInOptions)other;
         boolean otherIncludeProfile = options.includeProfile;
         // Only null constants are compared here, never fields of either object, so the result is
         // the same for any two SignInOptions.
         return ObjectUtils.equal((Object)null, (Object)null) && ObjectUtils.equal((Object)null, (Object)null) && ObjectUtils.equal((Object)null, (Object)null) && ObjectUtils.equal((Object)null, (Object)null) && ObjectUtils.equal((Object)null, (Object)null);
      }
   }

   @Override
   public final int hashCode() {
      Boolean defaultFlag = Boolean.valueOf(false);
      // Hashes a fixed array of nine constant values, so every instance has the same hash code.
      // This matches equals treating them all as equal.
      return ObjectUtils.hashOf(new Object[]{defaultFlag, defaultFlag, null, defaultFlag, defaultFlag, null, null, null, null});
   }
}
