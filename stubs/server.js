// Stands for the app's own servers, on one local port (APP_PORT of servers.properties): the
// config CDN (GET /config.json: config/config.json encrypted as the app decrypts it, with
// Last-Modified and 304 on If-Modified-Since) and the static files of the other launch fetches
// (course, resources, IAP ids and styles, onboarding, remote texts, help pages), served from
// files/ under the request's path. Answers made from a request's input go in `answers`.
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
