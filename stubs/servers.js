// Reads servers.properties, the one place where the stand-in servers of stubs/ listen and the
// keys they take, for server.js, parse.js and encrypt.js.
'use strict';
const fs = require('fs');
const path = require('path');

/** The KEY=value lines of servers.properties. */
function servers() {
  const props = {};
  for (const line of fs.readFileSync(path.join(__dirname, 'servers.properties'), 'utf8').split('\n')) {
    const m = /^([A-Z_]+)=(.*)$/.exec(line.trim());
    if (m) props[m[1]] = m[2];
  }
  return props;
}

module.exports = { servers };
