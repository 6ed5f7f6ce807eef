// Stands for the email-with-code sign-in of the app's Parse server (the app's side is
// ParseManager.performLogin(EMAIL, email, code), a Parse login with the code as the password).
// An express middleware that parse.js puts before the Parse routes, on GET/POST /parse/login:
// - an email login without a code: a new 6-digit code is made for the email (written to
//   the file LOGIN_CODES of servers.properties, where the real server would mail it) and the answer is Parse error 203,
//   which the app reads as "verification required";
// - a code that is not the last one made for the email: Parse error 142 ("wrong code");
// - the right code: it is used up, an account with that email gets it as its password, and the
//   request goes on to Parse's login (no account: Parse answers 101 and the app signs its user up
//   with the email and the code).
'use strict';
const fs = require('fs');
const path = require('path');

const codes = new Map();
const LOG = require('../servers').servers().LOGIN_CODES;
const EMAIL = /^[^@\s]+@[^@\s]+\.[^@\s]+$/;

function parseError(res, code, error) {
  res.status(400).set('Content-Type', 'application/json').send(JSON.stringify({ code, error }));
}

function readBody(req) {
  return new Promise((resolve) => {
    let text = '';
    req.setEncoding('utf8');
    req.on('data', (chunk) => { text += chunk; });
    req.on('end', () => {
      try { resolve(text ? JSON.parse(text) : {}); } catch (e) { resolve({}); }
    });
  });
}

module.exports = async function emailLogin(req, res, next) {
  if (!/\/login\/?$/.test(req.path)) return next();
  let params = req.query || {};
  if (req.method === 'POST') {
    req.body = await readBody(req);
    req._body = true; // Parse's own body parser then leaves the read body as it is
    params = Object.assign({}, params, req.body);
  }
  const email = params.username && String(params.username).toLowerCase();
  if (!email || !EMAIL.test(email)) return next();
  const code = params.password;
  if (!code) {
    const made = String(Math.floor(100000 + Math.random() * 900000));
    codes.set(email, made);
    fs.mkdirSync(path.dirname(LOG), { recursive: true });
    fs.appendFileSync(LOG, `${new Date().toISOString()} ${email} ${made}\n`);
    return parseError(res, 203, 'verification code sent');
  }
  if (codes.get(email) !== String(code)) {
    return parseError(res, 142, 'wrong verification code');
  }
  codes.delete(email);
  const user = await new Parse.Query(Parse.User).equalTo('username', email).first({ useMasterKey: true });
  if (user) {
    user.setPassword(String(code));
    await user.save(null, { useMasterKey: true });
  }
  return next();
};
