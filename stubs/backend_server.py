#!/usr/bin/env python3
"""Stand-in for the app's backend, a sign-in service that can't be reached here.

Serves on loopback what the app calls: POST token/, password/reset/ and password/reset/confirm/.
Users (e-mail and password) are read from the JSON file named at start; a reset link, the
e-mail the real service would send, is printed to stdout.

    python3 stubs/backend_server.py PORT USERS.json
"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

users = {}
resets = {}  # (uid, token) -> e-mail, each usable once


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            return self.answer(400, {"detail": "The body is no JSON."})
        if self.path == "/token/":
            if users.get(body.get("email")) == body.get("password") is not None:
                return self.answer(200, {"access": secrets.token_hex(20), "refresh": secrets.token_hex(20)})
            return self.answer(401, {"detail": "No active account found with the given credentials"})
        if self.path == "/password/reset/":
            email = body.get("email")
            if email in users:
                uid, token = secrets.token_urlsafe(6), secrets.token_urlsafe(16)
                resets[(uid, token)] = email
                print(f"To {email}: https://backend.example/password/reset/confirm/{uid}/{token}/", flush=True)
            return self.answer(200, {"detail": "Password reset e-mail has been sent."})
        if self.path == "/password/reset/confirm/":
            email = resets.pop((body.get("uid"), body.get("token")), None)
            if email is None or not body.get("new_password1"):
                return self.answer(400, {"detail": "The link is invalid or was used."})
            users[email] = body["new_password1"]
            return self.answer(200, {"detail": "Password has been reset with the new password."})
        self.answer(404, {"detail": "Not found."})


if __name__ == "__main__":
    with open(sys.argv[2]) as f:
        users = {u["email"]: u["password"] for u in json.load(f)}
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
