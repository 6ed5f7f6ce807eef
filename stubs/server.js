// Stands for the app's own servers, on one local port (APP_PORT of servers.properties): the
// config CDN (GET /config.json: config/config.json encrypted as the app decrypts it, with
// Last-Modified and 304 on If-Modified-Since) and the static files of the other launch fetches
// (course, resources, IAP ids and styles, onboarding, remote texts, help pages), served from
// files/ under the request's path. Answers made from a request's input go in `answers`: the BI
// collector (POST /bi/events: checks fbmbi-api-key, decrypts and un-gzips the report as
// crypto/ReportCrypto and BiReportManager make it, keeps the JSON in .run/bi/; HEAD /bi/events
// gives the server clock its Date), the log upload (POST /logs, kept in .run/logs/) and Voucherify
// (GET /voucherify/client/v1/validate, POST /voucherify/client/v1/redeem, POST /voucherify/v1/vouchers:
// VOUCHERS below).
// Node's own modules only. Run by start.sh.
'use strict';
const fs = require('fs');
const http = require('http');
const path = require('path');
const { configBody, encrypt } = require('./encrypt');
const { servers } = require('./servers');

const CONFIG_FILE = path.join(__dirname, 'config', 'config.json');
// The name the app asks for: com.google.common.hash.c_2.a.a()
const CONFIG_PATH = '/' + path.basename(CONFIG_FILE);
const FILES = path.join(__dirname, 'files');

const TYPES = {
  '.json': 'application/json; charset=utf-8', '.html': 'text/html; charset=utf-8',
  '.txt': 'text/plain; charset=utf-8', '.xml': 'application/xml', '.png': 'image/png',
  '.jpg': 'image/jpeg', '.mp4': 'video/mp4', '.mp3': 'audio/mpeg', '.sf2': 'application/octet-stream',
};

/** Answers made from the request, keyed "METHOD /path": (req, res, body) => void. */
const answers = {};

const crypto = require('crypto');
const zlib = require('zlib');
const RUN = path.join(__dirname, '.run');

/** A key of the config's default segment (biAuth, logAuth). */
function configValue(key) {
  return JSON.parse(fs.readFileSync(CONFIG_FILE, 'utf8')).default[key];
}

/** Writes `text` to a new file of .run/<dir>/ and returns its path. */
function keep(dir, text) {
  const folder = path.join(RUN, dir);
  fs.mkdirSync(folder, { recursive: true });
  const file = path.join(folder, `${Date.now()}-${process.hrtime.bigint() % 1000000n}.json`);
  fs.writeFileSync(file, text);
  return file;
}

// The BI report body (BiReportManager.sendReport): the 4-byte header, the 16-byte IV, the gzip
// length (8 bytes, little endian), then the gzip encrypted with AES-256-CBC, PKCS#5 padding.
const BI_HEADER = Buffer.from('/ItFLw==', 'base64');
const BI_KEY = Buffer.from('lyoVUdYlTcJU0IBAPX/0h3kVxEmvhMzLWy0gBAOd4Ek=', 'base64');

/** The report's JSON text: { revision, protocol, events }. Throws on a malformed body. */
function decodeBiReport(body) {
  if (body.length < 28 || !body.subarray(0, 4).equals(BI_HEADER)) throw new Error('bad report header');
  const iv = body.subarray(4, 20);
  const length = Number(body.readBigUInt64LE(20));
  const decipher = crypto.createDecipheriv('aes-256-cbc', BI_KEY, iv);
  const gzip = Buffer.concat([decipher.update(body.subarray(28)), decipher.final()]);
  if (gzip.length !== length) throw new Error(`gzip length ${gzip.length}, header says ${length}`);
  return zlib.gunzipSync(gzip).toString('utf8');
}

answers['POST /bi/events'] = (req, res, body) => {
  if (req.headers['fbmbi-api-key'] !== configValue('biAuth')) {
    res.writeHead(401, { 'Content-Type': 'text/plain' });
    return res.end('bad fbmbi-api-key\n');
  }
  let text;
  try {
    text = decodeBiReport(body);
    JSON.parse(text);
  } catch (e) {
    res.writeHead(400, { 'Content-Type': 'text/plain' });
    return res.end(`${e.message}\n`);
  }
  console.log(`BI report kept in ${keep('bi', text)}`);
  res.writeHead(200, { 'Content-Type': 'text/plain' });
  res.end('OK\n');
};

// The server clock sync (report.ReportCallback) reads the Date header, which node always sends.
answers['HEAD /bi/events'] = (req, res) => {
  res.writeHead(200);
  res.end();
};

// LogUploadTask: a JSON array of error reports with the log auth in Authorization.
answers['POST /logs'] = (req, res, body) => {
  if (req.headers.authorization !== configValue('logAuth')) {
    res.writeHead(401, { 'Content-Type': 'text/plain' });
    return res.end('bad Authorization\n');
  }
  console.log(`log upload kept in ${keep('logs', body.toString('utf8'))}`);
  res.writeHead(200, { 'Content-Type': 'text/plain' });
  res.end('OK\n');
};

// Voucherify's client API (voucherValidationUrl, voucherRedeemUrl of config.json): a few gift
// vouchers whose amount counts in metadata.unit (the app makes it days: amount/100, "hour" / 24,
// "minute" / 1440). Checks X-Client-Application-Id and X-Client-Token. A redeem answers the voucher
// with the balance it redeemed and leaves it at 0, so the code is used (until the server restarts).
const VOUCHERS = {
  PIANO7: { amount: 700, balance: 700, unit: 'day' },
  PIANO48H: { amount: 4800, balance: 4800, unit: 'hour' },
  PIANO1440M: { amount: 144000, balance: 144000, unit: 'minute' },
  USED1: { amount: 700, balance: 0, unit: 'day' },
};

/** The request's voucher, or answers the error and returns null. */
function voucherOf(req, res) {
  const json = (status, body) => { res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' }); res.end(JSON.stringify(body)); };
  if (req.headers['x-client-application-id'] !== configValue('voucherClientId') || req.headers['x-client-token'] !== configValue('voucherClientKey')) {
    json(401, { code: 401, message: 'Unauthorized' });
    return null;
  }
  const code = new URL(req.url, 'http://localhost').searchParams.get('code') || '';
  return { code, voucher: VOUCHERS[code], json };
}

answers['GET /voucherify/client/v1/validate'] = (req, res) => {
  const found = voucherOf(req, res);
  if (!found) return;
  const { code, voucher, json } = found;
  if (!voucher) return json(200, { code, valid: false, reason: 'voucher not found' });
  if (voucher.balance <= 0) return json(200, { code, valid: false, reason: 'gift amount exceeded' });
  json(200, { code, valid: true, tracking_id: `track-${code}`, metadata: { unit: voucher.unit }, gift: { amount: voucher.amount, balance: voucher.balance } });
};

answers['POST /voucherify/client/v1/redeem'] = (req, res) => {
  const found = voucherOf(req, res);
  if (!found) return;
  const { code, voucher, json } = found;
  if (!voucher) return json(404, { code: 404, message: `Resource ${code} not found` });
  if (voucher.balance <= 0) return json(400, { code: 400, message: 'gift amount exceeded' });
  const balance = voucher.balance;
  voucher.balance = 0;
  json(200, { id: `r-${Date.now()}`, result: 'SUCCESS', voucher: { code, metadata: { unit: voucher.unit }, gift: { amount: voucher.amount, balance } } });
};

// Voucherify's voucher creation (POST /v1/vouchers) for a new gift voucher: the body's code,
// gift.amount and metadata.unit, with the client headers above; 409 when the code exists.
answers['POST /voucherify/v1/vouchers'] = (req, res, body) => {
  const found = voucherOf(req, res);
  if (!found) return;
  const { code, gift, metadata } = JSON.parse(body.toString('utf8'));
  if (!code || VOUCHERS[code]) return found.json(409, { code: 409, message: `Duplicate resource key ${code}` });
  VOUCHERS[code] = { amount: gift.amount, balance: gift.amount, unit: metadata.unit };
  found.json(200, { code, type: 'GIFT_VOUCHER', metadata: { unit: metadata.unit }, gift: { amount: gift.amount, balance: gift.amount } });
};

/** Serves bytes with a Last-Modified of `mtime`, or 304 when the client's copy is as new. */
function sendModified(req, res, mtime, type, bytes) {
  const lastModified = new Date(Math.floor(mtime.getTime() / 1000) * 1000);
  const since = Date.parse(req.headers['if-modified-since'] || '');
  if (!Number.isNaN(since) && since >= lastModified.getTime()) {
    res.writeHead(304, { 'Last-Modified': lastModified.toUTCString() });
    return res.end();
  }
  res.writeHead(200, { 'Content-Type': type, 'Content-Length': bytes().length, 'Last-Modified': lastModified.toUTCString() });
  res.end(req.method === 'HEAD' ? undefined : bytes());
}

function serveConfig(req, res) {
  const propsFile = path.join(__dirname, 'servers.properties');
  // The body depends on both files, so the newer one dates it.
  const mtime = new Date(Math.max(fs.statSync(CONFIG_FILE).mtimeMs, fs.statSync(propsFile).mtimeMs));
  let body;
  sendModified(req, res, mtime, 'application/octet-stream', () => body || (body = encrypt(configBody(CONFIG_FILE))));
}

function serveFile(req, res, urlPath) {
  const file = path.join(FILES, path.normalize(decodeURIComponent(urlPath)).replace(/^(\.\.[/\\])+/, ''));
  if (!file.startsWith(FILES + path.sep) || !fs.existsSync(file) || !fs.statSync(file).isFile()) {
    res.writeHead(404, { 'Content-Type': 'text/plain' });
    return res.end('not found\n');
  }
  const type = TYPES[path.extname(file).toLowerCase()] || 'application/octet-stream';
  sendModified(req, res, fs.statSync(file).mtime, type, () => fs.readFileSync(file));
}

const server = http.createServer((req, res) => {
  const urlPath = new URL(req.url, 'http://localhost').pathname;
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    console.log(`${new Date().toISOString()} ${req.method} ${req.url}`);
    try {
      const answer = answers[`${req.method} ${urlPath}`];
      if (answer) return answer(req, res, Buffer.concat(chunks));
      if (req.method !== 'GET' && req.method !== 'HEAD') {
        res.writeHead(405, { 'Content-Type': 'text/plain' });
        return res.end('method not allowed\n');
      }
      if (urlPath === CONFIG_PATH) return serveConfig(req, res);
      serveFile(req, res, urlPath);
    } catch (e) {
      console.error(e);
      res.writeHead(500, { 'Content-Type': 'text/plain' });
      res.end(`${e.message}\n`);
    }
  });
});

const { HOST, APP_PORT } = servers();
server.listen(Number(APP_PORT), HOST, () => console.log(`app servers on http://${HOST}:${APP_PORT}/`));
