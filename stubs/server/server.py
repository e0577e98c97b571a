#!/usr/bin/env python3
"""Stand-in for the restaurant chain's REST server (the real one can't be had).

A small working replacement that serves every action of the app's data/ws/API.java
(`GET|POST /?action=NAME&...`) from a data file (data.json beside this script: countries with
cities and districts, and per branch the menu, delivery info, regional settings, pickup
addresses, sales, notifications and feedbacks) and from what it was sent: orders
(send_order, payment_make_transaction + the web payment page) come back in get_history_orders,
feedbacks (send_feedback, with an optional image) in get_feedbacks, registration_application
hands out client ids. Everything sent is kept in memory only.

Errors come back in the response envelope (HTTP 200, "error": true, "error_code": N) with the
codes of NorneNoNetworkInterceptor. Any /images/NAME.png is a generated solid-colour picture.

Start: python3 stubs/server/server.py [--port 8765] [--data stubs/server/data.json]
Python 3 standard library only.
"""
import argparse
import copy
import hashlib
import json
import os
import re
import struct
import sys
import threading
import zlib
from datetime import datetime
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

# error_code values read by the app (NorneNoNetworkInterceptor)
UNKNOWN, FIND_LOCATION, FIND_ITEM, INFO_DELIVERY, CART_NOT_ARRAY, WORK_TIME, EMPTY_FOOD = 1, 5, 6, 9, 10, 11, 15
DATE_FORMAT = "%Y-%m-%d %H:%M:%S"
ORDER_KEYS = ("name", "phone", "street", "home", "housing", "entrance", "code", "floor",
              "apartment", "change", "persons", "comment")


class ApiError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def now():
    return datetime.now().strftime(DATE_FORMAT)


def to_int(value, default=None):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def number_text(value):
    """10.0 -> "10", 12.5 -> "12.5" (the app parses these texts as numbers)."""
    return ("%.2f" % value).rstrip("0").rstrip(".")


def minutes(hhmm):
    hours, mins = hhmm.split(":")
    return int(hours) * 60 + int(mins)


def version_key(version):
    """"3.4.6" -> [3, 4, 6]; trailing zeros dropped so "3.5" equals "3.5.0"."""
    key = [to_int(part, 0) for part in str(version or "").split(".")]
    while key and key[-1] == 0:
        key.pop()
    return key


def page(items, query):
    """The `limit` items after the one with id `last_receive_id` (absent or "" = first page)."""
    last = query.get("last_receive_id", "")
    if last:
        ids = [str(item["id"]) for item in items]
        items = items[ids.index(last) + 1:] if last in ids else []
    limit = to_int(query.get("limit"), 0)
    return items[:limit] if limit > 0 else items


def newest_first(items):
    return sorted(items, key=lambda item: (item["date"], to_int(item["id"], 0)), reverse=True)


def solid_png(name, width=160, height=120):
    """A PNG of one colour picked from the name, so every picture differs but loads offline."""
    digest = hashlib.md5(name.encode("utf-8")).digest()
    rgb = bytes(96 + b % 144 for b in digest[:3])
    raw = b"".join(b"\x00" + rgb * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def parse_multipart(body, content_type):
    """{name: (headers, bytes)} of a multipart/form-data body (Retrofit 1 @Multipart)."""
    match = re.search(r'boundary="?([^";]+)"?', content_type)
    parts = {}
    if not match:
        return parts
    for chunk in body.split(b"--" + match.group(1).encode("latin-1")):
        head, sep, data = chunk.partition(b"\r\n\r\n")
        name = re.search(rb'name="([^"]*)"', head)
        if sep and name:
            parts[name.group(1).decode("utf-8")] = (head.decode("utf-8", "replace"), data[:-2] if data.endswith(b"\r\n") else data)
    return parts


def part_text(head, data):
    """A text part; Retrofit's Gson converter sends non-String values (the int branch_id) as JSON."""
    text = data.decode("utf-8")
    if "json" in head.lower():
        value = json.loads(text)
        return value if isinstance(value, str) else str(value)
    return text


class Store:
    """The data file plus everything the app sent since the start."""

    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()
        self.orders = []           # stored orders (Order JSON + "branch_id"), oldest first
        self.pending = {}          # transaction id -> (order, payment) waiting for the payment page
        self.feedbacks = {}        # branch id -> sent feedbacks
        self.uploads = {}          # file name -> image bytes of sent feedbacks
        self.clients = {}          # push token -> client id
        self.next_order_id = self.next_transaction_id = self.next_client_id = 1
        self.next_feedback_id = 1 + max([to_int(f["id"], 0) for b in data["branches"].values()
                                         for f in b.get("feedbacks", [])] or [0])
        for seed in data.get("orders", []):
            try:
                order, _ = self.build_order(seed, web=None, check_time=False)
                order.update({k: seed[k] for k in ("date", "status_order") if k in seed})
                self.store_order(order)
            except ApiError as error:
                print("data: seed order skipped: %s" % error.message, file=sys.stderr)

    # --- look-ups -------------------------------------------------------------------------
    def city(self, branch_id):
        for country in self.data["countries"]:
            for city in country["cities"]:
                if city["id"] == to_int(branch_id):
                    return city
        raise ApiError(FIND_LOCATION, "Unknown branch %s" % branch_id)

    def branch(self, branch_id):
        city = self.city(branch_id)
        branch = self.data["branches"].get(str(city["id"]))
        if branch is None:
            raise ApiError(INFO_DELIVERY, "No data for branch %s" % branch_id)
        return branch

    def district(self, branch_id, district_id):
        for district in self.city(branch_id)["districts"]:
            if district["id"] == to_int(district_id):
                return district
        raise ApiError(FIND_LOCATION, "Unknown district %s of branch %s" % (district_id, branch_id))

    def delivery_info(self, branch, district):
        info = dict(branch.get("delivery_info") or {}, **district.get("delivery", {}))
        if not info.get("work_time"):
            raise ApiError(INFO_DELIVERY, "No delivery info for district %s" % district["id"])
        return info

    # --- actions --------------------------------------------------------------------------
    def get_locations(self, query):
        countries = copy.deepcopy(self.data["countries"])
        for country in countries:
            for city in country["cities"]:
                for district in city["districts"]:
                    district.pop("delivery", None)
        return {"countries": countries}

    def get_branch_data(self, query):
        branch = self.branch(query.get("branch_id"))
        district = self.district(query.get("branch_id"), query.get("district_id"))
        return {"categories": branch.get("categories", []), "items": branch["items"],
                "labels": branch.get("labels", []), "modifiers": branch.get("modifiers", []),
                "delivery_info": self.delivery_info(branch, district),
                "regional_settings": branch["regional_settings"]}

    def get_pickup_addresses(self, query):
        return {"pickup_addresses": self.branch(query.get("branch_id")).get("pickup_addresses", [])}

    def get_sales(self, query):
        return {"sales": self.branch(query.get("branch_id")).get("sales", [])}

    def get_notifications(self, query):
        items = newest_first(self.branch(query.get("branch_id")).get("notifications", []))
        return {"notifications": page(items, query)}

    def get_feedbacks(self, query):
        branch_id = to_int(query.get("branch_id"))
        items = self.branch(branch_id).get("feedbacks", []) + self.feedbacks.get(branch_id, [])
        return {"feedbacks": page(newest_first(items), query)}

    def get_history_orders(self, query):
        branch_id = self.city(query.get("branch_id"))["id"]
        items = [order for order in reversed(self.orders) if order["branch_id"] == branch_id]
        return {"orders": page(items, query)}

    def registration_application(self, query):
        self.city(query.get("branch_id"))
        token = query.get("token", "")
        with self.lock:
            if not token or token not in self.clients:
                self.clients[token] = self.next_client_id
                self.next_client_id += 1
            return {"client_id": self.clients[token]}

    def unregistration_application(self, query):
        return {}

    def check_version_app(self, query):
        latest = self.data.get("latest_app_version", "")
        return {"exist_new_version": version_key(query.get("current_version_app")) < version_key(latest),
                "version": latest}

    def send_feedback(self, query, host, image=None):
        branch_id = self.city(query.get("branch_id"))["id"]
        if query.get("status") not in ("positive", "negative"):
            raise ApiError(UNKNOWN, "status must be positive or negative")
        if not query.get("text") and not image:
            raise ApiError(UNKNOWN, "Empty feedback")
        with self.lock:
            feedback_id = self.next_feedback_id
            self.next_feedback_id += 1
            url = ""
            if image:
                name = "feedback-%d.%s" % (feedback_id, "png" if image.startswith(b"\x89PNG") else "jpg")
                self.uploads[name] = image
                url = "http://%s/uploads/%s" % (host, name)
            self.feedbacks.setdefault(branch_id, []).append(
                {"id": str(feedback_id), "name": "", "text": query.get("text", ""), "answer": "",
                 "date": now(), "status": query["status"], "image": url})
        return {}

    def send_order(self, body):
        order, _ = self.build_order(parse_body(body), web=False)
        self.store_order(order)
        return {}

    def payment_make_transaction(self, body):
        order, payment = self.build_order(parse_body(body), web=True)
        with self.lock:
            transaction_id = self.next_transaction_id
            self.next_transaction_id += 1
            self.pending[transaction_id] = (order, payment)
        return {"transaction_id": transaction_id}

    # --- orders ---------------------------------------------------------------------------
    def build_order(self, body, web, check_time=True):
        """Checks an order body (OrderManager's JSON) against the data and returns the Order JSON
        the history shows, with the total computed like SumManager/DiscountManager/DeliveryManager."""
        info = body.get("info") if isinstance(body.get("info"), dict) else {}
        branch = self.branch(info.get("branch_id"))
        district = self.district(info.get("branch_id"), info.get("district_id"))
        delivery = self.delivery_info(branch, district)
        settings = branch["regional_settings"]

        payment_id = info.get("payment_id", info.get("payment_method"))
        payment = next((p for p in settings["payments"] if str(p["id"]) == str(payment_id)), None)
        if payment is None:
            raise ApiError(UNKNOWN, "Unknown payment %s" % payment_id)
        if web is not None and payment.get("web", False) != web:
            raise ApiError(UNKNOWN, "Payment %s is %sa web payment" % (payment["name"], "not " if web else ""))

        pickup_address = None
        if info.get("pickup_address_id") is not None:
            if not settings.get("pickup", {}).get("enable"):
                raise ApiError(UNKNOWN, "Pickup is not available")
            pickup_address = next((a for a in branch.get("pickup_addresses", [])
                                   if a["id"] == to_int(info["pickup_address_id"])), None)
            if pickup_address is None:
                raise ApiError(FIND_LOCATION, "Unknown pickup address %s" % info["pickup_address_id"])

        preorder = info.get("date_preorder")
        if preorder:
            try:
                datetime.strptime(preorder, DATE_FORMAT)
            except (TypeError, ValueError):
                raise ApiError(UNKNOWN, "date_preorder is not yyyy-MM-dd HH:mm:ss")
        if check_time and not (preorder and settings.get("items", {}).get("pre_order")) and not is_open(delivery):
            raise ApiError(WORK_TIME, "The restaurant is closed now")

        cart = body.get("cart")
        if not isinstance(cart, list):
            raise ApiError(CART_NOT_ARRAY, "cart is not an array")
        if not cart:
            raise ApiError(EMPTY_FOOD, "The cart is empty")
        items, food_sum, clear_sum, discounted_sum = [], 0.0, 0.0, 0.0
        for line in cart:
            item, price, category = self.cart_item(branch, line)
            items.append(item)
            food_sum += price
            clear_sum += price if category.get("in_price") else 0
            discounted_sum += price if category.get("in_discounts") else 0

        discount, cart_order = 0.0, {"items": items, "discount": None, "discount_pickup": None, "discount_type": None}
        pickup_discount = settings.get("pickup", {}).get("discount")
        if pickup_address and pickup_discount:
            value = float(pickup_discount["value"])
            if pickup_discount["type"] == "percent":
                discount = discounted_sum * value / 100
                cart_order["discount_pickup"] = number_text(value)
            else:
                discount = min(value, discounted_sum)
                cart_order["discount_pickup"] = number_text(discount)
            cart_order["discount_type"] = pickup_discount["type"]
        delivery_cost = 0
        if not pickup_address:
            free = not delivery.get("not_free_delivery") or 0 < delivery.get("min_sum_free_delivery", 0) <= clear_sum
            delivery_cost = 0 if free else delivery.get("delivery_cost", 0)

        fields = body.get("fields") if isinstance(body.get("fields"), dict) else {}
        order = {key: str(fields.get(key, "")) for key in ORDER_KEYS}
        order.update({
            "branch_id": to_int(info["branch_id"]), "status_order": "not_processed",
            "total": round(food_sum - discount + delivery_cost, 2), "date": now(),
            "date_preorder": preorder or None, "prepayment": bool(payment.get("web")),
            "payment_method": payment["name"], "delivery_method": "pickup" if pickup_address else "delivery",
            "pickup_address": pickup_address["address"] if pickup_address else None,
            "timestamp_countdown": None,
            "delivery_time": None if pickup_address else str(delivery.get("time_delivery", "")),
            "district_name": district["name"], "cart": cart_order})
        return order, payment

    def cart_item(self, branch, line):
        """One cart line -> (CartOrderItem JSON, its price, the food's category)."""
        if not isinstance(line, dict):
            raise ApiError(FIND_ITEM, "Bad cart item %r" % (line,))
        for food in branch["items"]:
            parameter = next((p for p in food["parameters"] if p["id"] == to_int(line.get("id"))), None)
            if parameter:
                break
        else:
            raise ApiError(FIND_ITEM, "Unknown item %s" % line.get("id"))
        count = to_int(line.get("count"), 0)
        if count < 1:
            raise ApiError(FIND_ITEM, "Bad count of item %s" % parameter["id"])
        groups = [g for g in branch.get("modifiers", []) if g["id"] in (food.get("modifiers_groups_ids") or [])]
        modifiers, modifiers_cost = [], 0.0
        for chosen in line.get("modifiers") or []:
            chosen = chosen if isinstance(chosen, dict) else {}
            modifier = next((m for g in groups for m in g["modifiers"] if m["id"] == to_int(chosen.get("id"))), None)
            if modifier is None:
                raise ApiError(FIND_ITEM, "Unknown modifier %s of item %s" % (chosen.get("id"), parameter["id"]))
            modifier_count = max(to_int(chosen.get("count"), 0), 0)
            modifiers.append({"id": modifier["id"], "name": modifier["name"], "cost": modifier["cost"], "count": modifier_count})
            modifiers_cost += modifier["cost"] * modifier_count
        name = food["name"] if len(food["parameters"]) == 1 else "%s (%s)" % (food["name"], parameter["description"])
        category = next((c for c in branch.get("categories", []) if c["id"] == food["category_id"]), {})
        item = {"id": parameter["id"], "article": parameter.get("article", ""), "name": name,
                "cost": parameter["cost"], "count": count, "modifiers": modifiers or None}
        return item, (parameter["cost"] + modifiers_cost) * count, category

    def store_order(self, order):
        with self.lock:
            self.orders.append(dict({"id": str(self.next_order_id), "order_number": str(1000 + self.next_order_id)}, **order))
            self.next_order_id += 1

    def finish_payment(self, transaction_id, paid):
        """Stores (paid) or drops the pending order; returns its payment, None when unknown."""
        with self.lock:
            order, payment = self.pending.pop(transaction_id, (None, None))
        if order and paid:
            self.store_order(order)
        return payment


def parse_body(body):
    try:
        value = json.loads(body.decode("utf-8"))
    except ValueError:
        raise ApiError(UNKNOWN, "The body is not JSON")
    if not isinstance(value, dict):
        raise ApiError(UNKNOWN, "The body is not a JSON object")
    return value


def is_open(delivery, moment=None):
    """Inclusive HH:mm periods of today's weekday (Monday = "1"), as DeliveryManager checks it."""
    moment = moment or datetime.now()
    current = moment.hour * 60 + moment.minute
    periods = (delivery.get("work_time") or {}).get(str(moment.isoweekday())) or []
    return any(minutes(p["begin"]) <= current <= minutes(p["end"]) for p in periods)


GET_ACTIONS = ("get_locations", "get_branch_data", "get_pickup_addresses", "get_sales", "get_notifications",
               "get_feedbacks", "get_history_orders", "registration_application",
               "unregistration_application", "check_version_app")


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        url = urlsplit(self.path)
        query = {key: values[-1] for key, values in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path.rstrip("/") or "/"
        if path == "/":
            self.api(query)
        elif path.startswith("/payments"):
            self.payments(path, query)
        elif path.startswith("/images/"):
            self.send(200, "image/png", solid_png(path[len("/images/"):]))
        elif path.startswith("/uploads/") and path[len("/uploads/"):] in self.store.uploads:
            name = path[len("/uploads/"):]
            self.send(200, "image/png" if name.endswith(".png") else "image/jpeg", self.store.uploads[name])
        else:
            self.send(404, "text/plain; charset=utf-8", b"Not found")

    def api(self, query):
        action = query.get("action", "")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            if action in GET_ACTIONS:
                answer = getattr(self.store, action)(query)
            elif action == "send_feedback":
                answer = self.send_feedback(query, body)
            elif action in ("send_order", "payment_make_transaction"):
                answer = getattr(self.store, action)(body)
            else:
                raise ApiError(UNKNOWN, "Unknown action '%s'" % action)
            answer = dict({"error": False, "error_code": 0, "error_message": "", "cache": False}, **answer)
        except ApiError as error:
            answer = {"error": True, "error_code": error.code, "error_message": error.message, "cache": False}
        except Exception as error:  # e.g. a data file or a request of an unexpected shape
            self.log_error("%s failed: %r", action, error)
            answer = {"error": True, "error_code": UNKNOWN, "error_message": repr(error), "cache": False}
        self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    def send_feedback(self, query, body):
        """The query form (branch_id, text, status in the URL) or multipart parts with an "image"."""
        content_type = self.headers.get("Content-Type", "")
        image = None
        if content_type.startswith("multipart/"):
            parts = parse_multipart(body, content_type)
            image = parts.pop("image", (None, None))[1]
            query = dict(query, **{name: part_text(*part) for name, part in parts.items()})
        return self.store.send_feedback(query, self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port, image)

    def payments(self, path, query):
        """/payments/?transaction_id=N is the payment page; pay/cancel finish it and go to url_back."""
        transaction_id = to_int(query.get("transaction_id"))
        if path == "/payments":
            pending = self.store.pending.get(transaction_id)
            if pending is None:
                return self.html(404, "Payment", "<p>Unknown transaction %s.</p>" % escape(str(transaction_id)))
            order, payment = pending
            tid = urlencode({"transaction_id": transaction_id})
            return self.html(200, "Payment", "<p>Order of %s, %s: <b>%s</b></p>"
                             "<p><a id='pay' href='/payments/pay?%s'>Pay</a></p>"
                             "<p><a id='cancel' href='/payments/cancel?%s'>Cancel</a></p>"
                             % (escape(order["name"] or "guest"), escape(order["payment_method"]),
                                number_text(order["total"]), tid, tid))
        if path in ("/payments/pay", "/payments/cancel"):
            paid = path.endswith("pay")
            payment = self.store.finish_payment(transaction_id, paid)
            if payment is None:
                return self.html(404, "Payment", "<p>Unknown transaction.</p>")
            target = payment["url_back"]["success" if paid else "fail"]
            self.send_response(302)
            self.send_header("Location", "%s%stransaction_id=%d" % (target, "&" if "?" in target else "?", transaction_id))
            self.send_header("Content-Length", "0")
            return self.end_headers()
        if path in ("/payments/success", "/payments/fail"):
            if transaction_id in self.store.pending:  # reached directly, not through pay/cancel
                self.store.finish_payment(transaction_id, path.endswith("success"))
            return self.html(200, "Payment", "<p>%s</p>" % ("Paid." if path.endswith("success") else "Not paid."))
        self.send(404, "text/plain; charset=utf-8", b"Not found")

    def html(self, status, title, body):
        page_text = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head><body>%s</body></html>"
        self.send(status, "text/html; charset=utf-8", (page_text % (title, body)).encode("utf-8"))

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the restaurant chain's REST server.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    with open(args.data, encoding="utf-8") as data_file:
        Handler.store = Store(json.load(data_file))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Serving %s on http://127.0.0.1:%d" % (args.data, args.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
