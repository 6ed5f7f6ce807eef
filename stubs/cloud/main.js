// Stands for the cloud code of the app's Parse server: the Parse.Cloud functions and triggers
// that the app's calls need. parse.js loads it; the functions come with the parts that call them.
'use strict';
