// Stands for the app's Parse server: parse-server from npm on the PostgreSQL cluster that
// start.sh runs, at http://HOST:PARSE_PORT/parse with the app id and keys of servers.properties,
// anonymous users allowed, cloud code from cloud/main.js. Run by start.sh.
'use strict';
const path = require('path');
// Its logs go to .run/, also those it writes while loading.
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(__dirname, '.run', 'parse-logs');
const { ParseServer } = require('parse-server');
const { servers } = require('./servers');

const s = servers();
ParseServer.startApp({
  appId: s.PARSE_APP_ID,
  clientKey: s.PARSE_CLIENT_KEY,
  masterKey: s.PARSE_MASTER_KEY,
  databaseURI: `postgres://parse@${s.HOST}:${s.PG_PORT}/parse`,
  serverURL: `http://${s.HOST}:${s.PARSE_PORT}/parse`,
  host: s.HOST,
  port: Number(s.PARSE_PORT),
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // The email-with-code sign-in before Parse's login route.
  middleware: require('./cloud/email-login'),
  // Google and Facebook sign-in through their stand-ins' tokens.
  auth: require('./cloud/stand-in-auth'),
  enableAnonymousUsers: true,
  // The app saves objects of its own classes; the real server has their schema.
  allowClientClassCreation: true,
}).then(() => console.log(`parse server on http://${s.HOST}:${s.PARSE_PORT}/parse`));
