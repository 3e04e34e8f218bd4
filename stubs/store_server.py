#!/usr/bin/env python3
# Stand-in for the app's store server, which cannot be had here. It speaks the socket protocol
# of unnamed/NetworkUtils (requests built by unnamed/DdstoreRequests, replies read by
# unnamed/JsonUtils) from its own in-memory state, and serves the song, ring, image and lyric
# files its replies point to over plain HTTP. Catalogue: stubs/catalog.json. Listens on
# 127.0.0.1 only.
#
#   python3 stubs/store_server.py [--port N] [--http-port M] [--verbose]
#
# Both ports default to 0 (ephemeral). Once bound it prints exactly one line to stdout,
# "store-stub socket=<port> http=<port>", then serves until killed.

import argparse
import hashlib
import http.server
import json
import math
import os
import random
import socket
import socketserver
import string
import struct
import sys
import threading
import urllib.parse
import zlib

HOST = "127.0.0.1"
SEARCH_CATEGORY = "6"  # category_id of a keyword search (MusicSearchListViewActivity)
MAX_REQUEST = 4 * 1024 * 1024

# error_message texts of error_ack replies
E_UNKNOWN_USER = "unknown user"
E_WRONG_PASSWORD = "wrong password"
E_NAME_TAKEN = "name taken"
E_NO_DATA = "fetch_no_data"  # an error code: the app maps it to its own text (DeviceInfo.getErrorMessage)
E_WRONG_ANSWER = "wrong answer"
E_QUESTION_SET = "question already set"
E_BAD_REQUEST = "bad request"

# song qualities: reply key, name in the file URL, MP3 bit rate in kbit/s (MPEG-1 layer III,
# 48 kHz, mono)
QUALITIES = (("full_compress", "compress", 32), ("full_common", "common", 64),
		("full_highly", "highly", 128))
RING_KBPS = 64

verbose = False


def log(*parts):
	if verbose:
		print("store-stub:", *parts, file=sys.stderr, flush=True)


class Refused(Exception):
	"""Answered as error_ack with the message."""


def java_md5(text):
	# As unnamed/Md5Hasher.md5: 32 uppercase hex digits of the UTF-8 form; None for empty input.
	if not text:
		return None
	return hashlib.md5(text.encode("utf-8")).hexdigest().upper()


def given(value):
	# The client renders a null field as the text "null".
	return value is not None and value != "null"


def to_int(value, default=None):
	try:
		return int(str(value).strip())
	except (TypeError, ValueError):
		return default


# ---------------------------------------------------------------- generated files

def mp3_bytes(title, artist, seconds, kbps):
	"""A valid MP3 of silence: an ID3v2.3 tag, then MPEG-1 layer III mono frames at 48 kHz."""
	frames = b""
	for fid, text in (("TIT2", title), ("TPE1", artist)):
		if text:
			data = b"\x01" + text.encode("utf-16")
			frames += fid.encode() + struct.pack(">I", len(data)) + b"\x00\x00" + data
	size = len(frames)
	syncsafe = bytes([(size >> 21) & 0x7F, (size >> 14) & 0x7F, (size >> 7) & 0x7F, size & 0x7F])
	tag = b"ID3\x03\x00\x00" + syncsafe + frames
	index = {32: 1, 40: 2, 48: 3, 56: 4, 64: 5, 80: 6, 96: 7, 112: 8, 128: 9}[kbps]
	frame_len = 144 * kbps * 1000 // 48000
	# sync, MPEG-1, layer III, no CRC / bit rate, 48 kHz, no padding / mono
	header = bytes([0xFF, 0xFB, (index << 4) | (1 << 2), 0xC0])
	frame = header + bytes(frame_len - 4)  # zero side info and main data decode to silence
	count = max(1, math.ceil(seconds * 48000 / 1152))
	return tag + frame * count


def png_bytes(name, size=48):
	"""A small valid RGB PNG: a colour picked from the name, with a darker border."""
	digest = hashlib.md5(name.encode()).digest()
	fill = bytes([64 + digest[0] % 160, 64 + digest[1] % 160, 64 + digest[2] % 160])
	edge = bytes(c // 2 for c in fill)
	rows = b""
	for y in range(size):
		row = b"\x00"
		for x in range(size):
			row += edge if min(x, y, size - 1 - x, size - 1 - y) < 4 else fill
		rows += row

	def chunk(kind, data):
		return (struct.pack(">I", len(data)) + kind + data
				+ struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
	ihdr = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr) + chunk(b"IDAT", zlib.compress(rows, 9))
			+ chunk(b"IEND", b""))


# ---------------------------------------------------------------- catalogue and state

class Store:
	def __init__(self, catalog_path):
		with open(catalog_path, encoding="utf-8") as f:
			cat = json.load(f)
		self.rules = cat["score_rules"]
		self.levels = cat["levels"]
		self.portraits = [str(n) for n in cat["portraits"]]
		self.keywords = cat["hot_keywords"]
		self.items = {}  # music id -> song or ring entry (rings carry "ring": True)
		for song in cat["songs"]:
			self.items[song["id"]] = dict(song)
		for ring in cat["rings"]:
			self.items[ring["id"]] = dict(ring, ring=True)
		self.item_order = [s["id"] for s in cat["songs"]] + [r["id"] for r in cat["rings"]]
		self.categories = {c["id"]: c for c in cat["categories"]}
		self.children = {}
		for c in cat["categories"]:
			self.children.setdefault(c["parent"], []).append(c["id"])
		self.base = ""  # http://127.0.0.1:<port>, set once the HTTP side is bound
		self.lock = threading.Lock()
		self.accounts = {}  # account key (md5 of name+"helloworld") -> account dict
		self.next_collect_id = 1
		self.files = {}  # HTTP path -> bytes, filled on first use
		self.files_lock = threading.Lock()

	# -- URLs and files

	def url(self, path):
		return self.base + path

	def file_path(self, item, quality=None):
		if item.get("ring"):
			return "/ring/%d.mp3" % item["id"]
		return "/music/%d_%s.mp3" % (item["id"], quality)

	def song_file(self, item, quality=None):
		# quality: "compress", "common" or "highly"; None for a ring
		path = self.file_path(item, quality)
		kbps = {q: k for _, q, k in QUALITIES}.get(quality, RING_KBPS)
		with self.files_lock:
			data = self.files.get(path)
		if data is None:
			data = mp3_bytes(item["name"], item["singer"], item["seconds"], kbps)
			with self.files_lock:
				self.files[path] = data
		return data

	def http_resource(self, path):
		"""(bytes, content type) for an HTTP path, or None."""
		parts = path.strip("/").split("/")
		if len(parts) != 2:
			return None
		kind, name = parts
		stem, dot, ext = name.rpartition(".")
		if kind == "music" and ext == "mp3":
			mid, _, quality = stem.partition("_")
			item = self.items.get(to_int(mid))
			if item and not item.get("ring") and quality in [q for _, q, _ in QUALITIES]:
				return self.song_file(item, quality), "audio/mpeg"
		elif kind == "ring" and ext == "mp3":
			item = self.items.get(to_int(stem))
			if item and item.get("ring"):
				return self.song_file(item), "audio/mpeg"
		elif kind == "lyric" and ext == "lrc":
			item = self.items.get(to_int(stem))
			if item and item.get("lyric"):
				return item["lyric"].encode("utf-8"), "text/plain; charset=utf-8"
		elif kind == "image" and ext == "png" and self.image_exists(stem):
			return png_bytes(stem), "image/png"
		return None

	def image_exists(self, stem):
		kind, _, key = stem.partition("_")
		if kind == "portrait":
			return key in self.portraits
		if kind == "grade":
			return 1 <= to_int(key, 0) <= len(self.levels)
		if kind == "category":
			return to_int(key) in self.categories
		return False

	# -- reply pieces

	def playtime(self, seconds):
		return "%02d:%02d" % (seconds // 60, seconds % 60)

	def size_text(self, data):
		return "%.1fK" % (len(data) / 1024.0)

	def song_json(self, item, collect_id=None):
		out = {}
		if collect_id is not None:
			out["collect_id"] = str(collect_id)
		out.update(id=item["id"], name=item["name"], validate=item["validate"],
				price=item["price"], singer=item["singer"])
		if item.get("ring"):
			data = self.song_file(item)
			out["ring"] = {"size": self.size_text(data), "url": self.url(self.file_path(item))}
		else:
			for key, quality, kbps in QUALITIES:
				data = self.song_file(item, quality)
				out[key] = {"playtime": self.playtime(item["seconds"]),
						"size": self.size_text(data), "url": self.url(self.file_path(item, quality))}
		return out

	def category_json(self, cid, sort):
		c = self.categories[cid]
		items = c.get("items")
		if items is None:
			count, flag = len(self.children.get(cid, [])), ""
		else:
			count = len(items)
			flag = "2" if items and self.items[items[0]].get("ring") else "1"
		return {"category_id": cid, "icon_url": self.url("/image/category_%d.png" % cid),
				"name": c["name"], "total_acount": str(count), "sort": sort, "music_flag": flag}

	def grade_of(self, score):
		return max(1, sum(1 for level in self.levels if level["scale"] <= score))

	def account(self, body):
		key = str(body.get("imsi", "")).upper()
		acc = self.accounts.get(key)
		if acc is None:
			raise Refused(E_UNKNOWN_USER)
		return acc


def page(items, body):
	first = to_int(body.get("from_index"), 1)
	last = to_int(body.get("end_index"), first + 9)
	first = max(first, 1)
	return items[first - 1:last] if last >= first else []


# ---------------------------------------------------------------- transids
# Each handler takes (store, body) with store.lock held and returns the reply body.

def register_common(st, body):
	name, pwd = body.get("name"), body.get("pwd")
	if not given(name) or not name or not given(pwd) or not pwd:
		raise Refused(E_BAD_REQUEST)
	key = java_md5(name + "helloworld")
	if key in st.accounts:
		raise Refused(E_NAME_TAKEN)
	st.accounts[key] = {"pwd": pwd.upper(), "nickname": name, "sex": "", "birthday": "",
			"region": "", "career": "0", "income": "0", "portrait": st.portraits[0],
			"question_id": None, "answer": None, "online_total_time": 0, "download_amount": 0,
			"score": 0, "collects": []}
	return {"result": "0"}


def login(st, body):
	acc = st.accounts.get(str(body.get("imsi_md", "")).upper())
	if acc is None:
		raise Refused(E_UNKNOWN_USER)
	if str(body.get("password", "")).upper() != acc["pwd"]:
		raise Refused(E_WRONG_PASSWORD)
	rules = st.rules
	if to_int(body.get("edition"), -1) == rules["edition"]:
		return {"update": "0", "isactivity": "0", "release_id": ""}
	reply = {"update": "1", "isactivity": "0", "release_id": ""}
	for key in ("edition", "collect", "recommend", "commentary", "mark", "commentary2",
			"impeach", "download"):
		reply[key] = str(rules[key])
	reply["level"] = [{"scale": level["scale"], "desc": level["desc"],
			"url": st.url("/image/grade_%d.png" % (i + 1))} for i, level in enumerate(st.levels)]
	return reply


def sync_userinfo(st, body):
	acc = st.account(body)
	reply = {k: acc[k] for k in ("nickname", "sex", "birthday", "region", "career", "income")}
	reply.update(online_total_time=str(acc["online_total_time"]),
			download_amount=str(acc["download_amount"]), grade=str(st.grade_of(acc["score"])),
			score=str(acc["score"]), portrait=acc["portrait"])
	return reply


def edit_userinfo(st, body):
	# Profile fields sent as "null" stay as they are. A security question can be set once; a
	# different one is refused (the app then asks for the old answer, edit_getback_pwd_answer).
	acc = st.account(body)
	qid, answer = body.get("question_id"), body.get("answer")
	set_question = to_int(qid, 0) > 0 and given(answer) and answer != ""
	if set_question and acc["question_id"] is not None and (
			acc["question_id"] != str(to_int(qid)) or acc["answer"] != answer.upper()):
		raise Refused(E_QUESTION_SET)
	for key in ("nickname", "sex", "birthday", "region", "career", "income"):
		if given(body.get(key)):
			acc[key] = body[key]
	if given(body.get("portrait")) and body["portrait"] in st.portraits:
		acc["portrait"] = body["portrait"]
	if set_question:
		acc["question_id"], acc["answer"] = str(to_int(qid)), answer.upper()
	return {}


def update_userinfo2server(st, body):
	# score and online_total_time are what the session added; download_amount never goes down;
	# grade follows the score.
	acc = st.account(body)
	acc["score"] = max(0, acc["score"] + to_int(body.get("score"), 0))
	acc["online_total_time"] += max(0, to_int(body.get("online_total_time"), 0))
	acc["download_amount"] = max(acc["download_amount"], to_int(body.get("download_amount"), 0))
	return {}


def edit_userpwd_store(st, body):
	acc = st.account(body)
	if str(body.get("old", "")).upper() != acc["pwd"]:
		raise Refused(E_WRONG_PASSWORD)
	if not given(body.get("newpwd")) or not body["newpwd"]:
		raise Refused(E_BAD_REQUEST)
	acc["pwd"] = body["newpwd"].upper()
	return {"result": "0"}


def check_answer(acc, body):
	if acc["question_id"] is None:
		raise Refused(E_NO_DATA)
	if (str(to_int(body.get("question_id"))) != acc["question_id"]
			or str(body.get("answer", "")).upper() != acc["answer"]):
		raise Refused(E_WRONG_ANSWER)


def edit_getback_pwd_answer(st, body):
	acc = st.account(body)
	check_answer(acc, body)
	new_answer = body.get("new_answer")
	if to_int(body.get("new_id"), 0) <= 0 or not given(new_answer) or not new_answer:
		raise Refused(E_BAD_REQUEST)
	acc["question_id"], acc["answer"] = str(to_int(body["new_id"])), new_answer.upper()
	return {}


def getback_pwd(st, body):
	# Password retrieval (verifyAnswerRequest): a right answer sets and returns a new password.
	acc = st.account(body)
	check_answer(acc, body)
	newpwd = "".join(random.choice(string.ascii_lowercase + string.digits) for _ in range(8))
	acc["pwd"] = java_md5(newpwd)
	return {"newpwd": newpwd}


def music(st, body):
	cid = str(body.get("category_id", ""))
	if cid == SEARCH_CATEGORY:
		key = str(body.get("search_key", "")).strip().lower()
		if not given(key) or not key:
			raise Refused(E_NO_DATA)
		found = [i for i in st.item_order if key in st.items[i]["name"].lower()
				or key in st.items[i]["singer"].lower()]
	else:
		category = st.categories.get(to_int(cid))
		found = list(category.get("items", [])) if category else []
	chosen = page(found, body)
	if not chosen:
		raise Refused(E_NO_DATA)
	return {"total_count": len(found), "list": [st.song_json(st.items[i]) for i in chosen]}


def music_table(st, body):
	cid = body.get("category_id")
	parent = 0 if not given(cid) or cid == "" else to_int(cid)
	kids = st.children.get(parent, []) if parent is not None else []
	if not kids:
		raise Refused(E_NO_DATA)
	return {"column": [st.category_json(k, n + 1) for n, k in enumerate(kids)]}


def tags_search(st, body):
	return {"tag": page(st.keywords, body)}


def collect(st, body):
	acc = st.account(body)
	mid = to_int(body.get("id"))
	if mid not in st.items:
		raise Refused(E_NO_DATA)
	for cid, music_id in acc["collects"]:
		if music_id == mid:
			return {"id": str(cid)}
	cid = st.next_collect_id
	st.next_collect_id += 1
	acc["collects"].append((cid, mid))
	return {"id": str(cid)}


def cancel_collect4other(st, body):
	acc = st.account(body)
	cid = to_int(body.get("id"))
	kept = [c for c in acc["collects"] if c[0] != cid]
	if len(kept) == len(acc["collects"]):
		raise Refused(E_NO_DATA)
	acc["collects"] = kept
	return {}


def music_collect_table(st, body):
	acc = st.account(body)
	chosen = page(acc["collects"], body)
	return {"total_count": len(acc["collects"]),
			"list": [st.song_json(st.items[mid], cid) for cid, mid in chosen]}


def sync_portrait(st, body):
	return {"list": [{"number": n, "url": st.url("/image/portrait_%s.png" % n)}
			for n in st.portraits]}


def lyric_search(st, body):
	name = str(body.get("name", "")).strip().lower()
	singer = str(body.get("singer", "")).strip().lower()
	for i in st.item_order:
		item = st.items[i]
		if item["name"].lower() == name and (not given(singer) or not singer
				or item["singer"].lower() == singer) and item.get("lyric"):
			return {"url": st.url("/lyric/%d.lrc" % i)}
	raise Refused(E_NO_DATA)


def report_download_software(st, body):
	acc = st.accounts.get(str(body.get("imsi", "")).upper())
	if acc is not None:
		acc["download_amount"] += 1
	return {}


HANDLERS = {
	"register_common_req": register_common,
	"login_req": login,
	"sync_userinfo_req": sync_userinfo,
	"edit_userinfo_req": edit_userinfo,
	"update_userinfo2server_req": update_userinfo2server,
	"edit_userpwd_store_req": edit_userpwd_store,
	"edit_getback_pwd_answer_req": edit_getback_pwd_answer,
	"getback_pwd_req": getback_pwd,
	"music_req": music,
	"music_table_req": music_table,
	"tags_search_req": tags_search,
	"collect_req": collect,
	"cancel_collect4other_req": cancel_collect4other,
	"music_collect_table_req": music_collect_table,
	"sync_portrait_req": sync_portrait,
	"lyric_search_req": lyric_search,
	"report_download_software_req": report_download_software,
}


def answer(st, text):
	"""Reply object for one request text."""
	try:
		request = json.loads(text)["ddstore"]
		transid = str(request["head"]["transid"])
		body = request.get("body") or {}
	except (ValueError, KeyError, TypeError, AttributeError):
		return envelope("error_ack", {"error_message": E_BAD_REQUEST})
	handler = HANDLERS.get(transid)
	if handler is None:
		return envelope("error_ack", {"error_message": E_BAD_REQUEST})
	try:
		with st.lock:
			reply = handler(st, body)
	except Refused as refusal:
		log(transid, "->", "error_ack", refusal)
		return envelope("error_ack", {"error_message": str(refusal)})
	ack = transid[:-4] + "_ack" if transid.endswith("_req") else transid + "_ack"
	log(transid, "->", ack)
	return envelope(ack, reply)


def envelope(transid, body):
	return {"ddstore": {"head": {"transid": transid}, "body": body}}


# ---------------------------------------------------------------- socket side

def read_request(conn):
	"""Body text of one request: a 4-byte big-endian length counting itself, then the body."""
	head = b""
	while len(head) < 4:
		part = conn.recv(4 - len(head))
		if not part:
			return None
		head += part
	want = struct.unpack(">I", head)[0] - 4
	if want < 0 or want > MAX_REQUEST:
		return None
	data = b""
	while len(data) < want:
		try:
			part = conn.recv(want - len(data))
		except socket.timeout:
			break
		if not part:
			break
		data += part
		# A body written in a non-UTF-8 platform charset is shorter than the length counts;
		# a complete JSON object ends it all the same.
		if len(data) < want and data.rstrip().endswith(b"}"):
			try:
				json.loads(data.decode("utf-8", "replace"))
				break
			except ValueError:
				pass
	return data.decode("utf-8", "replace")


def frame_reply(obj):
	"""Header and body in one piece, as NetworkUtils.sendAndReceive decodes them: two chars,
	(length >> 16) and (length & 0xFFFF), UTF-8 encoded, then the UTF-8 body."""
	body = json.dumps(obj, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
	while 0xD800 <= (len(body) & 0xFFFF) <= 0xDFFF:  # surrogates cannot be sent: pad
		body += b" "
	length = len(body)
	return chr(length >> 16).encode("utf-8") + chr(length & 0xFFFF).encode("utf-8") + body


class SocketHandler(socketserver.BaseRequestHandler):
	def handle(self):
		conn = self.request
		conn.settimeout(5)
		try:
			text = read_request(conn)
			if text is None:
				return
			conn.sendall(frame_reply(answer(self.server.store, text)))
		except OSError:
			pass  # sendPacket peers close without reading a reply


class SocketServer(socketserver.TCPServer):
	# One request at a time, in the order the connections came: a sendPacket followed by a
	# request is always seen in that order.
	allow_reuse_address = True
	request_queue_size = 64


# ---------------------------------------------------------------- HTTP side

class HttpHandler(http.server.BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def do_GET(self):
		path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
		found = self.server.store.http_resource(path)
		if found is None:
			return self.send_plain(404, b"not found\n")
		data, ctype = found
		total = len(data)
		start, end, status = 0, total - 1, 200
		wanted = self.headers.get("Range")
		if wanted:
			span = self.parse_range(wanted, total)
			if span is None:
				self.send_response(416)
				self.send_header("Content-Range", "bytes */%d" % total)
				self.send_header("Content-Length", "0")
				self.end_headers()
				return
			start, end = span
			status = 206
		self.send_response(status)
		self.send_header("Content-Type", ctype)
		self.send_header("Accept-Ranges", "bytes")
		if status == 206:
			self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, total))
		self.send_header("Content-Length", str(end - start + 1))
		self.end_headers()
		self.wfile.write(data[start:end + 1])

	@staticmethod
	def parse_range(value, total):
		# "bytes=a-b", the form BlockDownloadThread asks for; None when unsatisfiable.
		unit, _, spec = value.partition("=")
		first, _, last = spec.partition("-")
		a, b = to_int(first), to_int(last)
		if unit.strip() != "bytes" or a is None or b is None or a >= total or b < a:
			return None
		return a, min(b, total - 1)

	def send_plain(self, code, data):
		self.send_response(code)
		self.send_header("Content-Type", "text/plain")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)

	def log_message(self, fmt, *args):
		log("http", fmt % args)


class HttpServer(http.server.ThreadingHTTPServer):
	daemon_threads = True
	allow_reuse_address = True


# ---------------------------------------------------------------- start

def main():
	global verbose
	parser = argparse.ArgumentParser(description="Stand-in for the app's store server.")
	parser.add_argument("--port", type=int, default=0, help="socket port (0: any free port)")
	parser.add_argument("--http-port", type=int, default=0, help="HTTP port (0: any free port)")
	parser.add_argument("--verbose", action="store_true", help="log requests to stderr")
	args = parser.parse_args()
	verbose = args.verbose

	store = Store(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalog.json"))
	web = HttpServer((HOST, args.http_port), HttpHandler)
	web.store = store
	store.base = "http://%s:%d" % (HOST, web.server_address[1])
	sock = SocketServer((HOST, args.port), SocketHandler)
	sock.store = store
	for server in (web, sock):
		threading.Thread(target=server.serve_forever, daemon=True).start()
	print("store-stub socket=%d http=%d" % (sock.server_address[1], web.server_address[1]), flush=True)
	try:
		threading.Event().wait()
	except KeyboardInterrupt:
		pass


if __name__ == "__main__":
	main()
