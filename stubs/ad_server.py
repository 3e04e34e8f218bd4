#!/usr/bin/env python3
# Plain stand-in for the ad server (com.solretix.android.ads). Ad services are not rebuilt: this only answers
# AdRequester's query on this machine (127.0.0.1) and serves the advertised file for Download, so runs and
# tests never call the address the code names.
#   python3 stubs/ad_server.py [--port N]   (prints one line "ad-stub http=<port>")
# Routes:
#   GET /getAdByClient.action?type=&version=&moblieType=&imei=&appId=&location=
#       -> JSON that Ad.createAd reads: {"type", "appId", "title", "url"}, echoing the type and appId asked for
#   GET /files/ad_app.apk  -> a downloadable file (64 KiB of stand-in bytes)
#   anything else          -> 404
import argparse
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

APK = bytes(i % 251 for i in range(64 * 1024))


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = urlsplit(self.path)
        if parts.path == "/getAdByClient.action":
            q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
            base = "http://127.0.0.1:%d" % self.server.server_port
            ad = {
                "type": int(q.get("type", "0") or 0),
                "appId": q["appId"],
                "title": "Stand-in ad for %s" % q.get("moblieType", "?"),
                "url": base + "/files/ad_app.apk",
            }
            return self.send(200, json.dumps(ad).encode(), "application/json")
        if parts.path == "/files/ad_app.apk":
            return self.send(200, APK, "application/vnd.android.package-archive")
        self.send(404, b"not found", "text/plain")

    def log_message(self, fmt, *args):
        sys.stderr.write("ad-stub: " + (fmt % args) + "\n")


def main():
    ap = argparse.ArgumentParser(description="Stand-in for the ad server, on 127.0.0.1")
    ap.add_argument("--port", type=int, default=0, help="port to bind (0 = any free port)")
    args = ap.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("ad-stub http=%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
