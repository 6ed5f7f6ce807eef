// Stands for the cloud code of the app's Parse server: the Parse.Cloud functions and triggers
// that the app's calls need. parse.js loads it; the functions come with the parts that call them.
'use strict';

// ParseManager.userRemoteHoldStatus: the calling user's subscription as the store reports it,
// { source: "googlePlay", expiresIn, failedPaymentFor } (seconds). The stand-in has no store: it
// answers what the user's "subscriptionStatus" field holds (set with the master key), else {}.
Parse.Cloud.define('getSubscriptionStatus', async (request) => {
  return (request.user && request.user.get('subscriptionStatus')) || {};
});
