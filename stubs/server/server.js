// Stand-in for the servers the Kauai app talks to, none of which can be had here.
// All state is in memory and starts from seed.json at every start.
//  - port 8090 (REST_PORT): the app's REST API under /v2/shop/, the Places details service
//    under /maps/api/place/details/json, and static files under /static/;
//  - port 8091 (DB_PORT): the realtime database (npm firebase-server), with its REST option on,
//    so `GET/PUT/PATCH/DELETE http://localhost:8091/<path>.json` reads and writes data.
// SMS can't be had: each PIN is written to this program's log.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const querystring = require('querystring');
const FirebaseServer = require('firebase-server');
const jwt = require('jwt-simple');

const REST_PORT = Number(process.env.REST_PORT || 8090);
const DB_PORT = Number(process.env.DB_PORT || 8091);
const DB_SECRET = process.env.DB_SECRET || 'kauai-stand-in-secret';
const BASE = `http://localhost:${REST_PORT}`;
const PROFILE_FIELDS = ['first_name', 'last_name', 'province', 'city', 'mobile', 'email', 'gender', 'birthday'];

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
for (const type of Object.values(seed.voucherTypes)) {
  type.imageUrl = BASE + type.imageUrl;
}

// its name is the host the client reconnects to
const db = new FirebaseServer({ port: DB_PORT, rest: true }, `localhost:${DB_PORT}`,
  { kauai: { locations: seed.locations, voucherTypes: seed.voucherTypes } });
db.setAuthSecret(DB_SECRET);
db.setRules(seed.rules);
const root = db.baseRef;

const accounts = {};       // accountNumber -> account
const byToken = {};        // authToken -> account
const byMsisdn = {};       // msisdn -> account
const byFacebook = {};     // sign-in stand-in's access token -> account
const pins = {};           // msisdn -> PIN
const feedback = [];
let nextAccount = 1000000001;

function log(message) {
  console.log(`[${new Date().toISOString()}] ${message}`);
}

function randomDigits(n) {
  let s = '';
  while (s.length < n) s += crypto.randomInt(0, 10);
  return s;
}

function createAccount(fields) {
  const account = {
    accountNumber: String(nextAccount++),
    authToken: crypto.randomBytes(16).toString('hex'),
    profile: Object.fromEntries(PROFILE_FIELDS.map((f) => [f, ''])),
    facebookConnected: false,
    profileCompleted: false,
    devices: [],
  };
  Object.assign(account.profile, fields);
  accounts[account.accountNumber] = account;
  byToken[account.authToken] = account;
  root.child(`kauai/users/${account.accountNumber}/points`).set({ coffee: 0, smoothie: 0, protein: 0 });
  log(`account ${account.accountNumber} created`);
  return account;
}

// A legacy database token: HS256 over {v:0, iat, d:{uid}}, signed with the database's secret.
function firebaseToken(account) {
  return jwt.encode({ v: 0, iat: Math.floor(Date.now() / 1000), d: { uid: account.accountNumber } }, DB_SECRET, 'HS256');
}

function session(account) {
  return { authToken: account.authToken, accountNumber: account.accountNumber, firebaseToken: firebaseToken(account) };
}

function send(res, status, body, type) {
  const isJson = type === undefined;
  res.writeHead(status, { 'Content-Type': isJson ? 'application/json' : type });
  res.end(isJson ? JSON.stringify(body) : body);
}

function page(title, text) {
  return `<html><body style="font-family: sans-serif"><h2>${title}</h2>${text}</body></html>`;
}

async function me(account) {
  const user = (await db.getValue(root.child(`kauai/users/${account.accountNumber}`))) || {};
  const points = user.points || {};
  const coupons = Object.values(user.vouchers || {}).map((v) => ({
    type: String(v.voucherType).split('/').pop(),
    number: v.voucherNumber,
  }));
  return {
    account_number: account.accountNumber,
    rewards_available: account.profileCompleted ? [] : ['completeProfile'],
    // Fields the account holds empty are left out, as the app reads an absent field as empty.
    profile: Object.assign(Object.fromEntries(Object.entries(account.profile).filter(([, v]) => v !== '')),
      { facebook_connected: account.facebookConnected }),
    points: { coffee: points.coffee || 0, kids: points.kids || 0, smoothie: points.smoothie || 0 },
    coupons,
  };
}

function saveProfile(account, params) {
  for (const f of PROFILE_FIELDS) {
    if (params[f] !== undefined) account.profile[f] = String(params[f]).trim();
  }
  const answer = { message: { title: 'Profile Saved', detail: 'Your profile was saved.' } };
  if (!account.profileCompleted && PROFILE_FIELDS.every((f) => account.profile[f].length > 0)) {
    account.profileCompleted = true;
    root.child(`kauai/users/${account.accountNumber}/vouchers`).push({
      voucherNumber: randomDigits(10),
      voucherType: 'kauai/voucherTypes/freeSmoothie',
    });
    answer.message = { title: 'Profile Complete', detail: 'Your free smoothie voucher is waiting in Rewards.' };
    answer.operations = ['open_side_drawer'];
    log(`account ${account.accountNumber} completed its profile: free smoothie voucher issued`);
  }
  return answer;
}

function placeDetails(q) {
  if (!q.key) return { status: 'REQUEST_DENIED', error_message: 'The provided API key is invalid.' };
  const place = Object.values(seed.locations).find((p) => p.reference === q.reference);
  if (!place) return { status: 'INVALID_REQUEST' };
  const result = Object.assign({}, place);
  const phone = seed.placeDetailsPhones[q.reference];
  if (phone) result.formatted_phone_number = phone;
  return { status: 'OK', result };
}

// Calls made without a session.
const openCalls = {
  'login/msisdn/init': (q) => {
    const msisdn = String(q.msisdn || '');
    if (!/^27[6-8][0-9]{8}$/.test(msisdn)) return { error: 'Please enter a valid mobile number.' };
    pins[msisdn] = randomDigits(4);
    log(`SMS to ${msisdn}: your Kauai PIN is ${pins[msisdn]}`);
    return { status: 'ok' };
  },
  'login/msisdn/verify': (q) => {
    const msisdn = String(q.msisdn || '');
    if (!pins[msisdn] || pins[msisdn] !== String(q.pin || '')) return { error: 'The PIN is not valid.' };
    delete pins[msisdn];
    const account = byMsisdn[msisdn] || (byMsisdn[msisdn] = createAccount({ mobile: msisdn }));
    return session(account);
  },
  'login/facebook': (q) => {
    if (!q.access_token) return { error: 'No access token.' };
    let account = byFacebook[q.access_token];
    if (!account) {
      account = byFacebook[q.access_token] = createAccount({});
      account.facebookConnected = true;
    }
    return session(account);
  },
  terms: () => page('Terms and Conditions',
    '<p>1. Stamps are earned on qualifying purchases at participating stores.</p>'
    + '<p>2. Vouchers have no cash value and may be used once.</p>'
    + '<p>3. We keep your details private and use them only for this programme.</p>'),
  stores: () => page('Stores', Object.values(seed.locations)
    .map((p) => `<p><b>${p.name}</b><br>${p.formatted_address}</p>`).join('')),
};

// Calls that need a known auth_token; an unknown or missing one gets HTTP 401.
const signedInCalls = {
  'register/android': (account, q) => {
    account.devices.push(String(q.device_id || ''));
    log(`device ${q.device_id} registered for ${account.accountNumber}`);
    return { status: 'ok' };
  },
  me: (account) => me(account),
  'me/firebaseToken': (account) => ({ firebaseToken: firebaseToken(account) }),
  feedback: (account, q) => {
    feedback.push({ account: account.accountNumber, message: q.message, at: new Date().toISOString() });
    log(`feedback from ${account.accountNumber}: ${q.message}`);
    return { message: { title: 'Thank you!', detail: 'We have received your feedback.' } };
  },
  profile: (account, q) => saveProfile(account, q),
  'profile/connect/facebook': (account, q) => {
    if (!q.access_token) return { error: 'No access token.' };
    account.facebookConnected = true;
    byFacebook[q.access_token] = account;
    return { authToken: account.authToken };
  },
};

function readBody(req) {
  return new Promise((resolve) => {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => resolve(querystring.parse(body)));
  });
}

async function handle(req, res) {
  const url = new URL(req.url, BASE);
  const q = Object.assign(Object.fromEntries(url.searchParams), await readBody(req));
  log(`${req.method} ${url.pathname}`);

  if (url.pathname === '/maps/api/place/details/json') return send(res, 200, placeDetails(q));

  if (url.pathname.startsWith('/static/')) {
    const file = path.join(__dirname, 'static', path.basename(url.pathname));
    if (!fs.existsSync(file)) return send(res, 404, { error: 'Not found' });
    return send(res, 200, fs.readFileSync(file), 'image/png');
  }

  if (!url.pathname.startsWith('/v2/shop/')) return send(res, 404, { error: 'Not found' });
  const call = url.pathname.slice('/v2/shop/'.length);

  if (openCalls[call]) {
    const answer = openCalls[call](q);
    return typeof answer === 'string' ? send(res, 200, answer, 'text/html') : send(res, 200, answer);
  }

  if (call === 'me/pic' || signedInCalls[call]) {
    const account = byToken[q.auth_token];
    if (!account) return send(res, 401, { error: 'Unauthorized' });
    if (call === 'me/pic') {
      if (!account.facebookConnected) return send(res, 404, { error: 'No picture' });
      return send(res, 200, fs.readFileSync(path.join(__dirname, 'static', 'profile.png')), 'image/png');
    }
    return send(res, 200, await signedInCalls[call](account, q));
  }
  return send(res, 404, { error: 'Not found' });
}

const rest = http.createServer((req, res) => {
  handle(req, res).catch((e) => {
    log(`error: ${e.stack}`);
    send(res, 500, { error: 'Server error' });
  });
});
rest.listen(REST_PORT, () => log(`REST API on ${BASE}/v2/shop/, database on http://localhost:${DB_PORT}`));

function stop() {
  rest.close();
  db.close().then(() => process.exit(0));
}
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
