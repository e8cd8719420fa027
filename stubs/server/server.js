/**
 * Stand-in for the meeting app's backend. One plain HTTP server on PORT (default 18080) carries
 *   - GET /health,
 *   - socket.io 4 (allowEIO3, for the app's socket.io-client 2.1.1),
 *   - HTTP CONNECT: the tests' JVM uses this server as its https proxy; tunnels to the four API
 *     host names end in an in-process HTTPS server (cert/stub.p12, made by start.sh).
 * State (users, tokens, meetings, outbox, socket records) lives in memory, seeded from users.json.
 */
'use strict';
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const crypto = require('crypto');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT) || 18080;
const HOSTS = ['meeting.example', 'api.example', 'meeting-api.example', 'conference.example'];
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'users.json'), 'utf8'));

// ---- in-memory state ----
const users = seed.users.map(u => Object.assign({}, u));
const meetings = (seed.meetings || []).map(m => Object.assign({}, m));
const codes = new Map();   // one-time login code -> token
const tokens = new Map();  // token -> user email
const outbox = [];         // sent invitations
const records = [];        // socket meeting events
const sockets = new Map(); // socket id -> {deviceId, verified, heartbeats}

const findUser = email => users.find(u => u.email.toLowerCase() === String(email || '').trim().toLowerCase());
const randHex = n => crypto.randomBytes(n).toString('hex');
const isEmail = s => /^[^\s@,;]+@[^\s@,;]+\.[^\s@,;]+$/.test(s);
const isUtc = s => /^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}Z$/.test(s || '') && !isNaN(Date.parse(s));
const esc = s => String(s == null ? '' : s).replace(/[&<>"']/g, c => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;' }[c]));
const bool = v => v === true || v === 'true';

/** A new 10-digit number not used by any meeting or PMI. */
function newMeetingId() {
    for (;;) {
        const id = String(crypto.randomInt(1000000000, 10000000000));
        if (!meetings.some(m => m.id === id) && !users.some(u => u.PMI === id)) return id;
    }
}

/** Parses a whole positive number of minutes, or returns null. */
function parseDuration(v) {
    const n = typeof v === 'number' ? v : (/^\s*\d+\s*$/.test(String(v)) ? Number(v) : NaN);
    return Number.isInteger(n) && n > 0 ? n : null;
}

/** Failure thrown by handlers; becomes the contract's error reply, code and message in the body. */
class ApiError extends Error {
    constructor(code, message) { super(message); this.code = code; }
}

const dataBean = m => ({ id: m.id, topic: m.topic, start_time: m.start_time, duration: m.duration, password: m.password,
    host_id: m.host_id, hostVideo: m.hostVideo, participantsVideo: m.participantsVideo, mute: m.mute, jbh: m.jbh });
const meetingInfo = m => { const o = dataBean(m); delete o.host_id; o.duration = String(m.duration); return o; };

function tokenBean(u, token) {
    return { token, email: u.email, name: u.name, PMI: u.PMI, zoomPassword: u.zoomPassword,
        joinMeetingUrl: 'https://meeting.example/j/' + u.PMI, userType: u.userType,
        meetingCapacity: u.meetingCapacity, hostKey: u.hostKey, message: '' };
}

/** The user owning the request's token, else a 401. */
function authUser(q) {
    const email = tokens.get(q.get('token') || '');
    const u = email && findUser(email);
    if (!u) throw new ApiError(401, q.get('token') ? 'invalid token' : 'missing token');
    return u;
}

/** The scheduled meeting `id` of user u, else a 404. */
function ownMeeting(u, id) {
    const m = meetings.find(x => x.id === id && x.host_id === u.email);
    if (!m) throw new ApiError(404, 'meeting not found: ' + (id || ''));
    return m;
}

function loginPage(message) {
    return '<!DOCTYPE html><html><head><meta charset="utf-8"><title>Sign in</title></head><body>'
        + '<h1>Sign in</h1>' + (message ? '<p class="error" id="message">' + esc(message) + '</p>' : '')
        + '<form method="post" action="/login/client">'
        + '<p><label>E-mail <input type="email" name="email" id="email"></label></p>'
        + '<p><label>Password <input type="password" name="password" id="password"></label></p>'
        + '<p><button type="submit" id="submit">Sign in</button></p></form></body></html>';
}

/** Invitation subject and HTML content for meeting m of host u in language lang. */
function invitation(u, m, lang) {
    const zh = String(lang || '').toLowerCase().startsWith('zh');
    const when = m.start_time.replace('T', ' ').slice(0, 16) + ' (UTC)';
    const link = 'https://meeting.example/j/' + m.id;
    const L = zh
        ? [esc(u.name) + ' 邀请您参加会议', '会议主题：' + esc(m.topic), '开始时间：' + when, '会议时长：' + m.duration + ' 分钟',
            '会议号：' + m.id, m.password ? '会议密码：' + esc(m.password) : null, '加入会议：<a href="' + link + '">' + link + '</a>']
        : [esc(u.name) + ' is inviting you to a meeting', 'Topic: ' + esc(m.topic), 'Time: ' + when, 'Duration: ' + m.duration + ' minutes',
            'Meeting number: ' + m.id, m.password ? 'Password: ' + esc(m.password) : null, 'Join: <a href="' + link + '">' + link + '</a>'];
    return { subject: (zh ? '会议邀请：' : 'Invitation: ') + m.topic,
        content: '<html><body>' + L.filter(x => x).map(x => '<p>' + x + '</p>').join('') + '</body></html>' };
}

// ---- HTTPS routes: "METHOD host path" -> handler(ctx) returning {status?, type?, headers?, body} or a JSON value ----
const version = () => seed.version;
const routes = {
    'GET conference.example /login/client': () => ({ type: 'text/html', body: loginPage('') }),
    'POST conference.example /login/client': ({ form }) => {
        const u = findUser(form.get('email'));
        if (!u || u.password !== form.get('password')) return { type: 'text/html', body: loginPage('Wrong e-mail or password') };
        const code = randHex(12), token = randHex(20);
        tokens.set(token, u.email);
        codes.set(code, token);
        return { status: 302, headers: { Location: 'https://conference.example/callback?code=' + code }, type: 'text/plain', body: '' };
    },
    'GET conference.example /callback': ({ q }) => {
        const token = codes.get(q.get('code') || '');
        codes.delete(q.get('code') || '');
        const u = token && findUser(tokens.get(token));
        return { type: 'text/plain', body: JSON.stringify(u ? tokenBean(u, token) : { message: 'invalid code' }) };
    },
    'GET conference.example /v1/meeting/list': ({ q }) => {
        const u = authUser(q);
        const mine = meetings.filter(m => m.host_id === u.email).sort((a, b) => Date.parse(a.start_time) - Date.parse(b.start_time));
        return { data: mine.map(dataBean) };
    },
    'GET meeting-api.example /v1/settings/get': ({ q }) => (authUser(q), { emailSuffix: seed.settings.emailSuffix || '' }),
    'GET meeting-api.example /v1/meeting/capacity': ({ q }) => {
        const u = authUser(q);
        if (String(q.get('cstnetId') || '').toLowerCase() !== u.email.toLowerCase()) throw new ApiError(401, 'cstnetId does not match the token');
        return u.meetingCapacity > 0 ? { data: 'success', message: '' } : { data: 'fail', message: 'Your account has no meeting capacity' };
    },
    'GET meeting-api.example /v1/version': version,
    'GET api.example /v1/version': version,
    'POST meeting.example /v1/meeting/create': ({ q, body }) => {
        const u = authUser(q);
        let b;
        try { b = JSON.parse(body || ''); } catch (e) { throw new ApiError(400, 'body is not JSON'); }
        if (!b || typeof b !== 'object') throw new ApiError(400, 'body is not a JSON object');
        if (!String(b.topic || '').trim()) throw new ApiError(400, 'topic must not be empty');
        const duration = parseDuration(b.duration);
        if (duration === null) throw new ApiError(400, 'duration must be a positive whole number of minutes');
        if (!isUtc(b.start_time)) throw new ApiError(400, "start_time must be UTC text yyyy-MM-dd'T'HH:mm:ss'Z'");
        const m = { id: newMeetingId(), topic: String(b.topic), duration, password: String(b.password || ''), start_time: b.start_time,
            hostVideo: bool(b.hostVideo), participantsVideo: bool(b.participantsVideo), mute: bool(b.mute), jbh: bool(b.jbh), host_id: u.email };
        meetings.push(m);
        return meetingInfo(m);
    },
    'POST api.example /v1/meeting/update': ({ q }) => {
        const u = authUser(q);
        const m = ownMeeting(u, q.get('id'));
        const upd = {};
        if (q.has('topic')) {
            if (!q.get('topic').trim()) throw new ApiError(400, 'topic must not be empty');
            upd.topic = q.get('topic');
        }
        if (q.has('duration')) {
            upd.duration = parseDuration(q.get('duration'));
            if (upd.duration === null) throw new ApiError(400, 'duration must be a positive whole number of minutes');
        }
        if (q.has('start_time')) {
            if (!isUtc(q.get('start_time'))) throw new ApiError(400, "start_time must be UTC text yyyy-MM-dd'T'HH:mm:ss'Z'");
            upd.start_time = q.get('start_time');
        }
        for (const [p, f] of [['host_video', 'hostVideo'], ['participants_video', 'participantsVideo'], ['jbh', 'jbh'], ['mute', 'mute']]) {
            if (!q.has(p)) continue;
            if (!/^(true|false)$/.test(q.get(p))) throw new ApiError(400, p + ' must be true or false');
            upd[f] = q.get(p) === 'true';
        }
        if (q.has('password')) upd.password = q.get('password');
        Object.assign(m, upd);
        return dataBean(m);
    },
    'POST api.example /v1/meeting/delete': ({ q }) => {
        const m = ownMeeting(authUser(q), q.get('id'));
        meetings.splice(meetings.indexOf(m), 1);
        return { id: m.id, deleted: true };
    },
    'GET meeting.example /v1/meeting/hasPassword': ({ q }) => {
        const id = q.get('id') || '';
        const m = meetings.find(x => x.id === id);
        if (m) return { data: !!m.password };
        if (id && users.some(u => u.PMI === id)) return { data: false };
        throw new ApiError(404, 'meeting not found: ' + id);
    },
    'POST meeting.example /v1/meeting/email/generate': ({ q }) => {
        const u = authUser(q);
        const id = q.get('id') || '';
        const m = id === u.PMI ? { id, topic: u.name + "'s personal meeting", start_time: new Date().toISOString().slice(0, 19) + 'Z', duration: 60, password: '' }
            : ownMeeting(u, id);
        return invitation(u, m, q.get('lang'));
    },
    'POST meeting.example /v1/meeting/email/send': ({ q, body }) => {
        authUser(q);
        const invitee = String(q.get('invitee') || '').split(',').map(s => s.trim()).filter(s => s);
        if (!invitee.length) throw new ApiError(400, 'no invitee');
        const bad = invitee.filter(s => !isEmail(s));
        if (bad.length) throw new ApiError(400, 'invalid e-mail address: ' + bad.join(','));
        let b;
        try { b = JSON.parse(body || ''); } catch (e) { throw new ApiError(400, 'body is not JSON'); }
        if (!b || !String(b.subject || '').trim() || !String(b.content || '').trim()) throw new ApiError(400, 'subject and content are required');
        const sent_at = new Date().toISOString();
        outbox.push({ invitee, subject: String(b.subject), content: String(b.content), sent_at });
        return { sent_at, invitee };
    },
    'GET meeting.example /usage': () => ({ type: 'text/html', body: '<!DOCTYPE html><html><head><meta charset="utf-8"><title>Usage</title></head><body>'
        + '<h1>How to use</h1><ol><li>Sign in with your account.</li><li>Start a video or voice meeting, or schedule one.</li>'
        + '<li>Invite people by e-mail or share the invitation.</li><li>Join a meeting with its number.</li></ol></body></html>' }),
    'GET meeting.example /download/ChineseAS.apk': () => ({ type: 'application/vnd.android.package-archive',
        body: Buffer.from('PK\u0003\u0004 stand-in apk ' + seed.version.version + '\n') }),
    'GET api.example /v1/debug/state': () => ({ meetings: meetings.map(dataBean), outbox, records,
        sockets: [...sockets.entries()].map(([id, s]) => Object.assign({ id }, s)) }),
};

// The app's screens read a failure from the reply's body, so an API error still answers 200.
function sendError(res, code, message) {
    send(res, 200, 'application/json', JSON.stringify({ code, message, error: { code, message } }));
}

function send(res, status, type, body, headers) {
    const buf = Buffer.isBuffer(body) ? body : Buffer.from(body, 'utf8');
    res.writeHead(status, Object.assign({ 'Content-Type': type + (/^(text|application\/json)/.test(type) ? '; charset=utf-8' : ''),
        'Content-Length': buf.length, 'Cache-Control': 'no-store' }, headers || {}));
    res.end(buf);
}

function handleHttps(req, res) {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        const host = String(req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
        const url = new URL(req.url, 'https://' + (host || 'unknown'));
        const body = Buffer.concat(chunks).toString('utf8');
        const key = req.method + ' ' + host + ' ' + url.pathname.replace(/\/+$/, '');
        console.log(new Date().toISOString(), 'https', key, url.search.replace(/token=[^&]*/, 'token=…'));
        const handler = routes[key];
        try {
            if (!handler) {
                const other = Object.keys(routes).some(k => k.slice(k.indexOf(' ')) === key.slice(key.indexOf(' ')));
                throw new ApiError(other ? 405 : 404, (other ? 'method not allowed: ' : 'no such endpoint: ') + key);
            }
            const isForm = /application\/x-www-form-urlencoded/.test(req.headers['content-type'] || '');
            const out = handler({ q: url.searchParams, body, form: new URLSearchParams(isForm ? body : '') });
            if (out && out.body !== undefined && out.type) send(res, out.status || 200, out.type, out.body, out.headers);
            else send(res, 200, 'application/json', JSON.stringify(out));
        } catch (e) {
            if (!(e instanceof ApiError)) console.error(e);
            sendError(res, e instanceof ApiError ? e.code : 500, e.message);
        }
    });
}

// ---- servers ----
const pfx = fs.readFileSync(path.join(__dirname, 'cert', 'stub.p12'));
const httpsServer = https.createServer({ pfx, passphrase: 'changeit' }, handleHttps);
httpsServer.on('tlsClientError', e => console.log(new Date().toISOString(), 'tls error:', e.message));

const httpServer = http.createServer((req, res) => {
    if (req.method === 'GET' && req.url.split('?')[0] === '/health') return send(res, 200, 'application/json', '{"status":"ok"}');
    sendError(res, 404, 'no such endpoint: ' + req.method + ' ' + req.url);
});

httpServer.on('connect', (req, socket, head) => {
    const [host, port] = String(req.url || '').toLowerCase().split(':');
    console.log(new Date().toISOString(), 'CONNECT', req.url);
    socket.on('error', () => {});
    if (!HOSTS.includes(host) || (port && port !== '443')) {
        socket.end('HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n');
        return;
    }
    socket.write('HTTP/1.1 200 Connection Established\r\n\r\n');
    if (head && head.length) socket.unshift(head);
    httpsServer.emit('connection', socket);
});

/** socket.io payloads come as objects or as JSON text. */
function payload(data) {
    if (typeof data === 'string') { try { return JSON.parse(data); } catch (e) { return {}; } }
    return data && typeof data === 'object' ? data : {};
}

const io = new Server(httpServer, { allowEIO3: true, cors: { origin: '*' } });
io.on('connection', socket => {
    const state = { deviceId: '', verified: false, heartbeats: 0, connectedAt: new Date().toISOString() };
    sockets.set(socket.id, state);
    console.log(new Date().toISOString(), 'socket connected', socket.id);
    socket.on('disconnect', () => sockets.delete(socket.id));
    const ackOf = a => (typeof a === 'function' ? a : () => {});

    socket.on('verificationEvent', (data, ack) => {
        const d = payload(data);
        state.deviceId = String(d.deviceId || '');
        state.verified = d.key === seed.socketKey;
        ackOf(ack)(state.verified ? { code: 200, msg: 'ok' } : { code: 401, msg: 'invalid key' });
    });
    for (const event of ['openMeetingEvent', 'joinMeetingEvent', 'quitMeetingEvent']) {
        socket.on(event, (data, ack) => {
            if (!state.verified) return ackOf(ack)({ code: 401, msg: 'not verified' });
            const d = payload(data);
            records.push({ event, meetingNo: String(d.meetingNo || ''), userEmail: d.userEmail || '', userName: d.userName || '',
                type: d.type === undefined ? null : String(d.type), deviceId: d.deviceId || state.deviceId, at: new Date().toISOString() });
            ackOf(ack)({ code: 200, msg: 'ok' });
        });
    }
    socket.on('heartHeatPongEvent', (data, ack) => {
        if (!state.verified) return ackOf(ack)({ code: 401, msg: 'not verified' });
        state.heartbeats++;
        ackOf(ack)({ code: 200, msg: 'pong', count: payload(data).count });
    });
});

httpServer.listen(PORT, () => console.log(new Date().toISOString(), 'stand-in server on port ' + PORT));
