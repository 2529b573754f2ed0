// Stand-in for the app's REST backend: keeps its data in memory, seeded from data.json.
// Usage: node stubs/backend/server.js PORT   (listens on 127.0.0.1)
const http = require('http');
const fs = require('fs');
const path = require('path');

const db = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
let nextOdlazakId = Math.max(0, ...db.odlasci.map(o => +o.id)) + 1;

const recorded = o => !!(o.teren_ostvareno || o.administracija_ostvareno);
const nalogOf = o => db.nalozi.find(n => n.id === o.nalog_id);

function nalogBody(n) {
  const { user, mjerenja, ...body } = n;
  return body;
}

function odlazakBody(o) {
  const n = nalogOf(o);
  return { ...o, nalog: n.oznaka, objekt: n.objekt, narucitelj: n.narucitelj, naziv: n.objekt, oznaka: n.oznaka };
}

// Each route gets the signed-in user (null for prijava and vrstamjerenja), the body and the path's
// id, and returns [status, reply].
const routes = {
  'POST prijava': (_, b) => {
    const u = db.users.find(u => u.username === b.username && u.password === b.password);
    if (!u) return [401, { error: 'Neispravno korisničko ime ili lozinka' }];
    return [200, [{ ime: u.ime, prezime: u.prezime, token: u.token, tip_djelatnika: u.tip_djelatnika }]];
  },
  'POST nalog': user => [200, db.nalozi.filter(n => n.user === user.username).map(nalogBody)],
  'POST nalog/update': (user, b) => {
    const n = db.nalozi.find(n => n.id === b.nalog_id && n.user === user.username);
    if (!n) return [404, { error: 'Nema tog naloga' }];
    for (const k of ['osobe_prisutne_mjerenju', 'utrosak_goriva', 'primjedbe', 'rekapitulacija']) n[k] = b[k];
    if (b.realiziran === '1') n.status = 'realiziran';
    return [200, {}];
  },
  'POST nalog/otkucaj': (user, b) => {
    const n = db.nalozi.find(n => n.id === b.nalog_id && n.user === user.username);
    if (!n) return [404, { error: 'Nema tog naloga' }];
    const odlasci = db.odlasci.filter(o => o.nalog_id === n.id);
    if (odlasci.length === 0 || !odlasci.every(recorded)) return [488, { error: 'Nalog ima nepopunjenih odlazaka' }];
    n.status = 'otkucan';
    return [200, {}];
  },
  'GET vrstamjerenja': (_, __, id) => {
    const n = db.nalozi.find(n => n.id === id);
    return n ? [200, n.mjerenja] : [404, { error: 'Nema tog naloga' }];
  },
  'POST odlazak': user => [200, db.odlasci.filter(o => nalogOf(o).user === user.username).map(odlazakBody)],
  'POST odlazak/finished': user =>
    [200, db.odlasci.filter(o => nalogOf(o).user === user.username && recorded(o)).map(odlazakBody)],
  'POST odlazak/create': (user, b) => {
    const n = db.nalozi.find(n => n.id === b.nalog_id && n.user === user.username);
    if (!n) return [404, { error: 'Nema tog naloga' }];
    db.odlasci.push({
      id: String(nextOdlazakId++), nalog_id: n.id, teren_ocekivano: null, administracija_ocekivano: null,
      teren_ostvareno: b.teren_ostvareno || null, administracija_ostvareno: b.administracija_ostvareno || null,
      datum: b.datum, created_at: new Date().toISOString()
    });
    return [200, {}];
  },
  'POST odlazak/update': (user, b) => {
    const o = db.odlasci.find(o => o.id === b.odlazak_id && nalogOf(o).user === user.username);
    if (!o) return [404, { error: 'Nema tog odlaska' }];
    o.teren_ostvareno = b.teren_ostvareno || null;
    o.administracija_ostvareno = b.administracija_ostvareno || null;
    if (b.datum) o.datum = b.datum;
    return [200, {}];
  }
};

http.createServer((req, res) => {
  let data = '';
  req.on('data', chunk => (data += chunk));
  req.on('end', () => {
    const parts = req.url.split('?')[0].split('/').filter(Boolean);
    let route = routes[`${req.method} ${parts.join('/')}`], id;
    if (!route && req.method === 'GET' && parts.length === 2) {
      route = routes[`${req.method} ${parts[0]}`];
      id = parts[1];
    }
    let reply;
    try {
      const body = data ? JSON.parse(data) : {};
      const token = body.token || req.headers.token;
      const user = db.users.find(u => u.token === token);
      if (!route) reply = [404, { error: 'Nepoznata putanja' }];
      else if (!user && route !== routes['POST prijava'] && route !== routes['GET vrstamjerenja'])
        reply = [401, { error: 'Niste prijavljeni' }];
      else reply = route(user, body, id);
    } catch (e) {
      reply = [400, { error: e.message }];
    }
    res.writeHead(reply[0], { 'Content-Type': 'application/json' });
    res.end(JSON.stringify(reply[1]));
    console.log(req.method, req.url, reply[0]);
  });
}).listen(+process.argv[2], '127.0.0.1', () => console.log(`Backend stand-in on http://127.0.0.1:${process.argv[2]}/`));
