#!/usr/bin/env python3
"""Stand-in for the public case-statistics API, which can't be reached here.

Serves on loopback GET v2/countries (the JSON list of countries in the file named at start) and
GET v2/all (the sums of cases, deaths and recovered over that file, made on each request).

    python3 stubs/covid_server.py PORT COUNTRIES.json
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        with open(sys.argv[2]) as f:
            countries = json.load(f)
        if self.path == "/v2/countries":
            body = countries
        elif self.path == "/v2/all":
            body = {key: sum(c[key] for c in countries) for key in ("cases", "deaths", "recovered")}
        else:
            self.send_error(404)
            return
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
