// Stands for Google's and Facebook's token checks on the app's Parse server: the app logs in with
// ParseUser.logInWithInBackground("GOOGLE" | "FACEBOOK", authData) (the LoginProvider's name),
// authData { id, id_token } for Google and { id, access_token, expiration_date } for Facebook. The
// stand-ins of the two SDKs (stubs/google, stubs/facebook) make those tokens, so this adapter
// accepts authData that has an id and its token, and refuses the rest as Parse would.
'use strict';

function adapter(tokenKey) {
  return {
    validateAppId() { return Promise.resolve(); },
    validateAuthData(authData) {
      if (authData && authData.id && authData[tokenKey]) return Promise.resolve();
      // Parse.Error.OBJECT_NOT_FOUND, as Parse's own adapters answer a bad token
      const error = new Error(`${tokenKey} is not valid for this user.`);
      error.code = 101;
      return Promise.reject(error);
    },
  };
}

module.exports = { GOOGLE: adapter('id_token'), FACEBOOK: adapter('access_token') };
