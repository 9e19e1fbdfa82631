#!/usr/bin/env python3
"""Stand-in for the app maker's config server and error-report endpoint, which can't be had here.

POST /app_config   answers with the AppUpdateResponse JSON of the config file (read anew on each
                   request; "{base}" in it becomes this server's own address).
GET  /images/NAME  serves the placeholder images of the "more apps" cards.
POST /error_report keeps the report's "error" field, appended to the store file.

Usage: python3 stubs/server/config_server.py [--port 8765] [--config FILE] [--store FILE]
It listens on 127.0.0.1 only.
"""
import argparse
import os
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def make_handler(config_path, store_path):
    class Handler(BaseHTTPRequestHandler):
        def reply(self, status, body, content_type):
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def form(self):
            length = int(self.headers.get("Content-Length") or 0)
            return urllib.parse.parse_qs(self.rfile.read(length).decode("utf-8"))

        def do_POST(self):
            path = urllib.parse.urlparse(self.path).path
            fields = self.form()
            if path == "/app_config":
                with open(config_path, encoding="utf-8") as f:
                    text = f.read().replace("{base}", "http://%s/" % self.headers.get("Host"))
                self.reply(200, text.encode("utf-8"), "application/json")
            elif path == "/error_report" and fields.get("error"):
                with open(store_path, "a", encoding="utf-8") as f:
                    f.write(fields["error"][0] + "\n----\n")
                self.reply(200, b"ok", "text/plain")
            else:
                self.reply(404, b"not found", "text/plain")

        def do_GET(self):
            name = os.path.basename(urllib.parse.urlparse(self.path).path)
            image = os.path.join(HERE, "images", name)
            if self.path.startswith("/images/") and os.path.isfile(image):
                with open(image, "rb") as f:
                    self.reply(200, f.read(), "image/png")
            else:
                self.reply(404, b"not found", "text/plain")

        def log_message(self, fmt, *args):
            pass

    return Handler


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--config", default=os.path.join(HERE, "config.json"))
    parser.add_argument("--store", default=os.path.join("target", "error_reports.log"))
    args = parser.parse_args()
    os.makedirs(os.path.dirname(os.path.abspath(args.store)), exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(args.config, args.store))
    print("config server stand-in on 127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
