#!/usr/bin/env python3
"""Stand-in for every server the app calls: the app's own backend (the ws_*.php endpoints on
ConstantData.serverURL), Google's geocoder (maps.googleapis.com), the news feed that Media reads
(www.mmajunkie.com), the Facebook Graph API (graph.facebook.com), Twitter's status update
(api.twitter.com) and the image files their answers link to.

Every answer is computed from the request and data.json (beside this file). The server is an HTTP
proxy: absolute-URI requests are served by host, CONNECT is answered and the socket wrapped in TLS
with a self-signed certificate for the https hosts. Python 3 standard library only.

  python3 stubs/server.py --port PORT --state-dir DIR    (prints "ready PORT" when listening)
  GET|POST /__reset  reloads data.json and clears the state;  GET /__state  shows the state.
  GET /__fail?end=TEXT  from then on answers 503 to requests whose host and path end with TEXT;
  GET /__fail  answers them again.
"""
import argparse, base64, datetime, email.utils, hashlib, html, json, math, os, re, signal, ssl
import struct, subprocess, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote
from xml.sax.saxutils import escape

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
TLS_HOSTS = ["graph.facebook.com", "api.twitter.com", "maps.googleapis.com", "www.mmajunkie.com",
             "backend.example.com", "localhost"]
LOCK = threading.RLock()
DATA, STATE, TLS = {}, {}, None


def reset():
    global DATA, STATE
    with LOCK:
        with open(DATA_FILE, encoding="utf-8") as f:
            DATA = json.load(f)
        STATE = {"users": {u["userid"]: {k: v for k, v in u.items() if k != "favourites"} for u in DATA["users"]},
                 "favourites": {u["userid"]: list(u.get("favourites", [])) for u in DATA["users"]},
                 "next_userid": DATA["next_userid"], "checkins": [], "tweets": [], "requests": [], "fail": []}


# ---------------------------------------------------------------- helpers
def png(name, w=48, h=48):
    """A solid-colour PNG whose colour follows from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    rows = b"".join(b"\0" + rgb * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def distance(lat1, lon1, lat2, lon2, unit="m"):
    """Great-circle distance in miles, or in km when unit is "k"."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * (6371.0 if unit == "k" else 3958.8) * math.asin(math.sqrt(a))


def fnum(v, default=0.0):
    try:
        return float(v)
    except (TypeError, ValueError):
        return default


def day(dt):
    """The asked date ("yyyy-MM-dd", today when missing) and its offset in days from today."""
    today = datetime.date.today()
    try:
        d = datetime.datetime.strptime(str(dt).strip(), "%Y-%m-%d").date()
    except ValueError:
        d = today
    return (d - today).days, d


def id_list(v):
    if isinstance(v, str):
        v = [x for x in re.split(r"[\s,\[\]\"]+", v) if x]
    return {str(x) for x in (v or [])}


def on(rows, bar, off):
    return [r for r in DATA[rows] if r["bar"] == bar and off in r["days"]]


def establishment(b, q, uid):
    """A bar as ws_search_filter2, ws_establishment, ws_search and ws_favop list it."""
    off, d = day(q.get("dt"))
    ev = [{"event_id": e["id"], "eventname": e["name"], "eventstart": e["start"], "isPreloaded": e["preloaded"]}
          for e in on("events", b["id"], off)]
    dr = [{"category": x["category"], "title": x["title"], "description": x["description"]} for x in on("drinks", b["id"], off)]
    fo = [{"category": x["category"], "title": x["title"], "description": x["description"]} for x in on("foods", b["id"], off)]
    dist = distance(fnum(q.get("latitude")), fnum(q.get("longitude")), b["latitude"], b["longitude"], q.get("d"))
    return {"userid": b["id"], "title": b["title"], "address": b["address"],
            "address2": "%s, %s %s" % (b["city"], b["state"], b["zip"]), "city": b["city"], "date": d.isoformat(),
            "description": b["description"], "distance": "%.2f" % dist, "latitude": str(b["latitude"]),
            "longitude": str(b["longitude"]), "phone": b["phone"], "category": b["category"],
            "type_of_other": b["type_of_other"], "isfav": b["id"] in STATE["favourites"].get(str(uid), []),
            "close_msg": b["close_msg"], "full_msg": b["full_msg"], "events": ev or "", "drinks": dr or "", "foods": fo or ""}


def listing(bars, q, uid, reach=True):
    """The bars as establishments, nearest first; with reach, only those within DATA["reach"]."""
    rows = sorted((establishment(b, q, uid) for b in bars), key=lambda e: float(e["distance"]))
    return [e for e in rows if not reach or float(e["distance"]) <= DATA["reach"]]


def answer(rows):
    return [{"status": "1" if rows else "0", "establishments": rows}]


def city_of(text):
    """The known city (lower case) that a city/address text names, or None."""
    text = text.replace("%20", " ").lower()
    known = {c["name"].lower() for c in DATA["cities"]} | {b["city"].lower() for b in DATA["bars"]}
    for part in (p.strip() for p in text.split(",")):
        if part in known:
            return part
    return next((k for k in sorted(known, key=len, reverse=True) if k in text), None)


# ---------------------------------------------------------------- the app's backend
def ws_app_bg(r):
    return [{"status": "1", "result": [{"screenname": n, "imagelink": "http://%s/images/%s.png" % (r.host, n)}
                                       for n in DATA["backgrounds"]]}]


def ws_register(r):
    uid = str(STATE["next_userid"])
    STATE["next_userid"] += 1
    STATE["users"][uid] = dict(r.bulk, userid=uid)
    STATE["favourites"][uid] = []
    return [{"status": "1", "userid": uid}]


def ws_search_filter(r):
    off, d = day(r.bulk.get("dt"))
    city = city_of(str(r.bulk.get("city", "")))
    bars = {b["id"] for b in DATA["bars"] if b["city"].lower() == city}
    mine = lambda kind: [x for x in DATA[kind] if x["bar"] in bars and off in x["days"]]
    return [{"status": "1", "establishments": {
        "events": [{"event_id": e["id"], "eventname": e["name"], "userid": e["bar"], "eventstart": e["start"],
                    "eventDate": d.strftime("%b %d"), "isPreloaded": e["preloaded"]} for e in mine("events")],
        "food": [{"fs_id": f["id"], "title": f["title"], "fs_description": f["description"]} for f in mine("foods")],
        "drink": [{"ds_id": x["id"], "title": x["title"], "category": x["category"]} for x in mine("drinks")]}}]


def ws_search_filter2(r):
    q = r.bulk
    off, _ = day(q.get("dt"))
    chosen = set()
    for kind, key in (("events", "eid"), ("foods", "fid"), ("drinks", "did")):
        ids = id_list(q.get(key))
        chosen |= {x["bar"] for x in DATA[kind] if x["id"] in ids and off in x["days"]}
    first = listing([b for b in DATA["bars"] if b["id"] in chosen], q, q.get("uid"), reach=False)
    others = listing([b for b in DATA["bars"] if b["id"] not in chosen], q, q.get("uid"))
    return [{"status": "1" if first or others else "0", "establishments": first, "establishments2": others}]


def ws_userfav(r):
    bar, uid = str(r.bulk.get("userid", "")), str(r.bulk.get("appuserid", ""))
    favs = STATE["favourites"].setdefault(uid, [])
    if bar not in {b["id"] for b in DATA["bars"]} or bar in favs:
        return [{"status": "0", "message": "Not added"}]
    favs.append(bar)
    return [{"status": "1", "message": "Added to favorites"}]


def ws_favop(r):
    q = r.bulk
    favs = STATE["favourites"].setdefault(str(q.get("appuser_id", "")), [])
    if "favid" in q:
        if str(q["favid"]) not in favs:
            return [{"status": "0", "message": "Not a favorite"}]
        favs.remove(str(q["favid"]))
        return [{"status": "1", "message": "Removed from favorites"}]
    bars = {b["id"]: b for b in DATA["bars"]}
    rows = [establishment(bars[f], q, q.get("appuser_id")) for f in favs if f in bars]
    return answer(rows)


def ws_establishment(r):
    return answer(listing(DATA["bars"], r.bulk, r.bulk.get("uid")))


def ws_search(r):
    q = r.bulk
    off, _ = day(q.get("dt"))
    words = lambda k: str(q.get(k) or "").strip().lower()
    event, location, drink, city = words("event"), words("location"), words("drink"), words("city")
    if event:
        hit = {e["bar"] for e in DATA["events"] if event in e["name"].lower() and off in e["days"]}
    elif location:
        hit = {b["id"] for b in DATA["bars"] if any(location in b[k].lower() for k in ("title", "address", "city", "zip"))}
    elif drink:
        hit = {x["bar"] for x in DATA["drinks"] if off in x["days"]
               and (drink in x["title"].lower() or drink in x["category"].lower())}
    else:  # by city: "lat,lon" of the geocoded city; the bars within reach of it
        lat, _, lon = city.partition(",")
        q = dict(q, latitude=lat, longitude=lon) if city else q
        return answer(listing(DATA["bars"], q, q.get("uid")))
    return answer(listing([b for b in DATA["bars"] if b["id"] in hit], q, q.get("uid"), reach=not location))


def ws_search_placeholder(r):
    return 200, "text/plain; charset=utf-8", DATA["placeholder"]


BACKEND = {"/" + f.__name__ + ".php": f for f in (ws_app_bg, ws_register, ws_search_filter, ws_search_filter2,
                                                   ws_userfav, ws_favop, ws_establishment, ws_search, ws_search_placeholder)}


# ---------------------------------------------------------------- Google's geocoder
def geo_result(p, is_bar):
    comp = lambda long, short, *types: {"long_name": long, "short_name": short, "types": list(types)}
    c = next((c for c in DATA["cities"] if c["name"] == p["city"]), {"state_name": p.get("state", "")}) if is_bar else p
    city = p["city"] if is_bar else p["name"]
    parts = [comp(city, city, "locality", "political"),
             comp(c["state_name"], p["state"], "administrative_area_level_1", "political"),
             comp("United States", "US", "country", "political")]
    if is_bar:
        number, _, route = p["address"].partition(" ")
        parts = [comp(number, number, "street_number"), comp(route, route, "route")] + parts + [
            comp(p["zip"], p["zip"], "postal_code")]
        text = "%s, %s, %s %s, USA" % (p["address"], city, p["state"], p["zip"])
    else:
        text = "%s, %s, USA" % (city, p["state"])
    return {"address_components": parts, "formatted_address": text,
            "geometry": {"location": {"lat": p["latitude"], "lng": p["longitude"]},
                         "location_type": "ROOFTOP" if is_bar else "APPROXIMATE"},
            "place_id": ("bar-" + p["id"]) if is_bar else "city-" + city.lower().replace(" ", "-"),
            "types": ["street_address"] if is_bar else ["locality", "political"]}


def geocode(r):
    places = [(b, True) for b in DATA["bars"]] + [(c, False) for c in DATA["cities"]]
    if "latlng" in r.params:  # the nearest known place (and the city of a bar)
        lat, _, lon = r.params["latlng"].partition(",")
        p, is_bar = min(places, key=lambda x: distance(fnum(lat), fnum(lon), x[0]["latitude"], x[0]["longitude"]))
        res = [geo_result(p, is_bar)] + [geo_result(c, False) for c in DATA["cities"] if is_bar and c["name"] == p["city"]]
    else:  # cities whose name or state, then bars whose name, hold every word of the text
        words = re.findall(r"\w+", r.params.get("address", "").lower())
        hay = lambda p, b: (p["title"] if b else " ".join([p["name"], p["state"], p["state_name"], "usa"])).lower()
        res = [geo_result(p, b) for p, b in sorted(places, key=lambda x: x[1])
               if words and all(w in hay(p, b) for w in words)]
    return {"results": res, "status": "OK" if res else "ZERO_RESULTS"}


# ---------------------------------------------------------------- the news feed
def news(r):
    link = lambda n: "http://%s/news/%s" % (r.host, n["slug"])
    img = lambda n: "http://%s/images/news/%s.png" % (r.host, n["slug"])
    if r.path == "/news/rss":
        items = "".join(
            "<item><title>%s</title><link>%s</link><description>%s</description><author>%s</author>"
            "<comments>%s#comments</comments><pubDate>%s</pubDate><feedburner:origLink>%s</feedburner:origLink></item>\n"
            % (escape(n["title"]), link(n), escape('%s<br/><img src="%s" style="float:right" />' % (n["summary"], img(n))),
               escape(n["author"]), link(n), email.utils.formatdate(time.time() - n["hours_old"] * 3600, usegmt=True), link(n))
            for n in DATA["news"])
        return 200, "application/rss+xml; charset=utf-8", (
            '<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0" '
            'xmlns:feedburner="http://rssnamespace.org/feedburner/ext/1.0"><channel><title>News</title>'
            "<link>http://%s/news</link><description>Fight news</description>\n%s</channel></rss>\n" % (r.host, items))
    n = next((n for n in DATA["news"] if r.path == "/news/" + n["slug"]), None)
    if not n:
        return 404, "text/plain", "no such article"
    h = html.escape
    return 200, "text/html; charset=utf-8", (
        "<html><head><title>%s</title></head><body><h1>%s</h1><p><i>%s</i></p><img src=\"%s\"/><p>%s</p><p>%s</p>"
        "</body></html>" % (h(n["title"]), h(n["title"]), h(n["author"]), img(n), h(n["summary"]), h(n["body"])))


# ---------------------------------------------------------------- the Graph API
def graph_error(msg, kind="OAuthException", code=100):
    return 400, None, {"error": {"message": msg, "type": kind, "code": code}}


def graph(r):
    p, path = r.params, r.path.strip("/")
    if not p.get("access_token"):
        return graph_error("An active access token must be used to query information about the current user.", code=2500)
    places = DATA["bars"] + DATA["fb_places"]
    if path == "search" and p.get("type") == "place":
        lat, _, lon = p.get("center", "").partition(",")
        near = sorted((distance(fnum(lat), fnum(lon), x["latitude"], x["longitude"], "k") * 1000, x) for x in places
                      if x.get("fb_id")) if lat else []
        return {"data": [{"id": x["fb_id"], "name": x["title"], "category": x["category"], "location": {
            "street": x["address"], "city": x["city"], "state": x["state"], "country": "United States", "zip": x["zip"],
            "latitude": x["latitude"], "longitude": x["longitude"]}} for m, x in near if m <= fnum(p.get("distance"), 1000)]}
    if path == "me" and r.method == "GET":
        return DATA["fb_user"]
    if path == "me/checkins" and r.method == "POST":
        place = next((x for x in places if x.get("fb_id") == p.get("place")), None)
        if not place:
            return graph_error("(#160) Invalid place id")
        cid = "%s_%d" % (DATA["fb_user"]["id"], 9000 + len(STATE["checkins"]))
        STATE["checkins"].append({"id": cid, "place": place["fb_id"], "name": place["title"], "message": p.get("message", ""),
                                  "coordinates": p.get("coordinates", ""), "from": DATA["fb_user"]})
        return {"id": cid}
    return graph_error("Unknown path components: /" + path)


# ---------------------------------------------------------------- Twitter
def twitter(r):
    if r.path != "/1/statuses/update.json" or r.method != "POST":
        return 404, None, {"error": "Not found"}
    auth = r.headers.get("Authorization", "")
    user, _, pw = (base64.b64decode(auth[6:]).decode("utf-8", "replace") if auth.startswith("Basic ") else "").partition(":")
    if not user or not pw:
        return 401, None, {"error": "Could not authenticate you.", "request": r.path}
    tid = 1000 + len(STATE["tweets"])
    tweet = {"id": tid, "id_str": str(tid), "text": r.params.get("status", ""),
             "created_at": time.strftime("%a %b %d %H:%M:%S +0000 %Y", time.gmtime()), "user": {"screen_name": user}}
    STATE["tweets"].append(tweet)
    return tweet


# ---------------------------------------------------------------- HTTP and proxy plumbing
class Req:
    def __init__(self, **kw):
        self.__dict__.update(kw)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tls_host = None

    def parse_request(self):  # tolerate raw spaces in the request target
        words = self.raw_requestline.rstrip(b"\r\n").split(b" ")
        if len(words) > 3 and words[-1].startswith(b"HTTP/"):
            self.raw_requestline = b" ".join([words[0], b"%20".join(words[1:-1]), words[-1]]) + b"\r\n"
        return super().parse_request()

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.tls_host = self.path.rsplit(":", 1)[0].lower()
        try:
            self.connection = TLS.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            self.log_error("TLS with %s failed: %s", self.tls_host, e)
            self.close_connection = True
            return
        self.rfile, self.wfile = self.connection.makefile("rb"), self.connection.makefile("wb")

    def do_GET(self):
        target = self.path
        m = re.match(r"^[A-Za-z]+://([^/?#]*)(.*)$", target)
        host = m.group(1) if m else (self.tls_host or self.headers.get("Host", ""))
        target = (m.group(2) or "/") if m else target
        host = host.rsplit("@", 1)[-1].rsplit(":", 1)[0].lower()
        path, _, query = target.partition("?")
        path = re.sub("/+", "/", path)
        body = self.read_body()
        params = dict(parse_qsl(query, keep_blank_values=True))
        if "x-www-form-urlencoded" in self.headers.get("Content-Type", "x-www-form-urlencoded"):
            params.update(parse_qsl(body, keep_blank_values=True))
        r = Req(method=self.command, host=host, path=path, params=params, bulk=bulk(query), headers=self.headers)
        try:
            with LOCK:
                code, ctype, out = self.route(r)
        except Exception as e:  # report, keep serving
            self.log_error("%s %s%s failed: %r", self.command, host, path, e)
            code, ctype, out = 500, "text/plain", "server error: %r" % e
        self.reply(code, ctype, out)

    do_POST = do_GET

    def route(self, r):
        if r.path in ("/__reset", "/__state", "/__fail") and r.host in ("127.0.0.1", "localhost", ""):
            if r.path == "/__reset":
                reset()
            elif r.path == "/__fail":
                STATE["fail"] = STATE["fail"] + [r.params["end"]] if "end" in r.params else []
            return 200, None, json.loads(json.dumps(STATE))
        STATE["requests"].append({"method": r.method, "host": r.host, "path": r.path,
                                  "params": r.bulk if r.bulk else r.params})
        if any((r.host + r.path).endswith(end) for end in STATE["fail"]):
            return 503, "text/plain", "down for the test"
        if r.path.startswith("/images/") and r.path.endswith(".png"):
            return 200, "image/png", png(r.path[len("/images/"):-4])
        if r.host == "maps.googleapis.com" and r.path == "/maps/api/geocode/json":
            f = geocode
        elif r.host == "www.mmajunkie.com" and r.path.startswith("/news/"):
            f = news
        elif r.host == "graph.facebook.com":
            f = graph
        elif r.host == "api.twitter.com":
            f = twitter
        else:
            f = BACKEND.get(r.path)
        if not f:
            return 404, "text/plain", "nothing at %s%s" % (r.host, r.path)
        out = f(r)
        return out if isinstance(out, tuple) else (200, None, out)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                data += self.rfile.read(size + 2)[:size]
                if not size:
                    break
        else:
            data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        return data.decode("utf-8", "replace")

    def reply(self, code, ctype, out):
        if ctype is None:
            out, ctype = json.dumps(out), "application/json; charset=utf-8"
        out = out.encode("utf-8") if isinstance(out, str) else out
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)


def bulk(query):
    """The first object of the bulk_data=<JSON array> parameter (raw or percent-encoded), or {}."""
    i = query.find("bulk_data=")
    if i < 0:
        return {}
    text = unquote(query[i + len("bulk_data="):], errors="replace")
    try:
        v, _ = json.JSONDecoder().raw_decode(text)
    except ValueError:
        return {}
    v = v[0] if isinstance(v, list) and v else v
    return v if isinstance(v, dict) else {}


def make_cert(d):
    os.makedirs(d, exist_ok=True)
    cert, key, store = (os.path.join(d, n) for n in ("cert.pem", "key.pem", "truststore.jks"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        san = ",".join(["DNS:" + h for h in TLS_HOSTS] + ["IP:127.0.0.1"])
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                        "-days", "3650", "-subj", "/CN=stub-server", "-addext", "subjectAltName=" + san],
                       check=True, stdout=sys.stderr, stderr=sys.stderr)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub-server", "-file", cert,
                        "-keystore", store, "-storepass", "changeit", "-storetype", "JKS"],
                       check=True, stdout=sys.stderr, stderr=sys.stderr)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    return ctx


def main():
    global TLS
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, required=True)
    ap.add_argument("--state-dir", required=True)
    a = ap.parse_args()
    TLS = make_cert(a.state_dir)
    reset()
    server = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    server.daemon_threads = True
    for sig in (signal.SIGTERM, signal.SIGINT):
        signal.signal(sig, lambda *_: sys.exit(0))
    print("ready %d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except SystemExit:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
