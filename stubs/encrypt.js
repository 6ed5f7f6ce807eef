// Stands for the config server's encryption of the remote config file: the body it serves is
// the readable stubs/config/config.json, with ${APP_URL} replaced by the app-server stand-in's
// address, encrypted as the app's CipherFactory decrypts it (AES-256/ECB/PKCS#7 padding under
// the SHA-256 digest of the UTF-8 bytes of Defaults.CONFIG_KEY). Node's own modules only.
// As a command: node encrypt.js [config.json] writes the encrypted body to standard output.
'use strict';
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const { servers } = require('./servers');

// Defaults.CONFIG_KEY in src/main/java/com/galmefen/piano/keyboard/config/Defaults.kt
const CONFIG_KEY = 'd_R # s_5 a q z_8_z * D l_T_L U 2 f_9 1';

/** The config as served, before encryption: the file with ${APP_URL} filled in. */
function configBody(file) {
  const s = servers();
  const appUrl = `http://${s.HOST}:${s.APP_PORT}`;
  return Buffer.from(fs.readFileSync(file, 'utf8').split('${APP_URL}').join(appUrl), 'utf8');
}

function encrypt(plain) {
  const key = crypto.createHash('sha256').update(CONFIG_KEY, 'utf8').digest();
  const cipher = crypto.createCipheriv('aes-256-ecb', key, null);
  return Buffer.concat([cipher.update(plain), cipher.final()]);
}

module.exports = { configBody, encrypt };

if (require.main === module) {
  const file = process.argv[2] || path.join(__dirname, 'config', 'config.json');
  process.stdout.write(encrypt(configBody(file)));
}
