"""Stand-in for the app's ringtone API server, which can't be had here.

Started by the README's start command: python3 stubs/api_server.py
It listens on the address given by the api_base_url string resource in
../src/main/res/values/strings.xml and serves:
  POST (any path): form data[i][id] / data[i][<flag>] counts are added to the
      in-memory counts, then the catalogue (catalogue.json) is answered as JSON.
  GET /files/<name>: the audio and image files in stubs/files/.
"""
import json
import os
import re
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml")
FILES = os.path.join(HERE, "files")
FLAGS = ["download", "favourite", "view", "fullview", "settone", "notification", "alarm", "share"]
TYPES = {".mp3": "audio/mpeg", ".png": "image/png"}


def base_url():
    for s in ET.parse(STRINGS).getroot().iter("string"):
        if s.get("name") == "api_base_url":
            return s.text.strip()
    raise SystemExit("api_base_url not found in " + STRINGS)


URL = urlparse(base_url())
HOST, PORT = URL.hostname, URL.port or 80
ORIGIN = "http://%s:%d" % (HOST, PORT)
with open(os.path.join(HERE, "catalogue.json"), encoding="utf-8") as f:
    CATALOGUE = json.load(f)
COUNTS = {e["id"]: {f: int(e.get(f, 0)) if f in ("download", "favourite") else 0 for f in FLAGS}
          for e in CATALOGUE}
LOCK = threading.Lock()


def as_int(v):
    try:
        return int(v)
    except ValueError:
        return None


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, code, ctype, body):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        form = parse_qs(self.rfile.read(n).decode("utf-8", "replace"), keep_blank_values=True)
        with LOCK:
            for key, ids in form.items():
                m = re.fullmatch(r"data\[(\d+)\]\[id\]", key)
                if not m or ids[0] not in COUNTS:
                    continue
                for f in FLAGS:
                    v = as_int(form.get("data[%s][%s]" % (m.group(1), f), [""])[0])
                    if v is not None:
                        COUNTS[ids[0]][f] += v
            data = [{
                "id": e["id"], "name": e["name"], "duration": int(e["duration"]),
                "download": str(COUNTS[e["id"]]["download"]),
                "favourite": str(COUNTS[e["id"]]["favourite"]),
                "sequence": e["sequence"],
                "ringurl": ORIGIN + "/files/" + e["audio"],
                "imageurl": ORIGIN + "/files/" + e["image"],
                **{"a_" + f: 0 for f in FLAGS},
            } for e in CATALOGUE]
        if data:
            out = {"statuscode": 200, "message": "", "data": data}
        else:
            out = {"statuscode": 202, "message": "No more songs", "data": []}
        self.send(200, "application/json", json.dumps(out).encode("utf-8"))

    def do_GET(self):
        path = urlparse(self.path).path
        name = path[len("/files/"):] if path.startswith("/files/") else ""
        full = os.path.join(FILES, name)
        ext = os.path.splitext(name)[1].lower()
        if (not name or "/" in name or "\\" in name or ".." in name
                or ext not in TYPES or not os.path.isfile(full)):
            return self.send(404, "text/plain", b"not found")
        with open(full, "rb") as f:
            self.send(200, TYPES[ext], f.read())


if __name__ == "__main__":
    ThreadingHTTPServer((HOST, PORT), Handler).serve_forever()
