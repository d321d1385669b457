#!/usr/bin/env python3
"""Stand-in for the game portal the app talks to (its `/?ct=...&ac=...` JSON API), written from the app's calls
(api/ApiService.kt and its callers in account/). Python 3 standard library only; state lives in memory and is lost
at exit; the catalogue (games, banners, news, ...) comes from catalog.json beside this file.
Start: python3 stubs/portal/portal.py [--port N]   (0 = a free port; prints PORTAL_PORT=<port>, logs to stderr).
Verification codes for phone/email are printed to the log: that log is the SMS/mail stand-in."""
import argparse, datetime, hashlib, json, os, random, string, subprocess, sys, threading
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

API_KEY, LOGIN_KEY = "API_SIGN_KEY_PLACEHOLDER", "LOGIN_SIGN_KEY_PLACEHOLDER"  # AccountRepository's keys
APP_SALT, GIFT_SALT = "YOUR_SIGN_SALT", "SIGN_SALT_PLACEHOLDER"  # AppApi / signParams, GameRemote.loadGift
AES_KEY = "YOUR_AES_KEY_16B"  # CommonUtil.aesEncryptUrlSafe
CAT = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "catalog.json"), encoding="utf-8"))
GAMES = {g["id"]: g for g in CAT["games"]}
GAME_KEYS = ("id", "name", "icon", "packageName", "aurl", "type", "size", "intro")
PER_PAGE = 10

users, logins, sessions, guests, socials = {}, {}, {}, {}, {}  # uid -> user; name/phone/email -> uid; sid -> code
trades = {t["id"]: dict(t, uid="0", xuid="", state=0, time="2024-06-01 12:00") for t in CAT["trades"]}
orders, invites, devices, searches = {}, {}, {}, Counter()  # oid -> order; ip / device -> member code; keyword -> n
gift_left = {g["id"]: g["total"] for g in CAT["gifts"]}
mall_left = {m["id"]: m["stock"] for m in CAT["mall"]}
seq = {"uid": 10000, "id": 100}
lock = threading.Lock()


class Err(Exception):
    pass


def log(*a):
    print(*a, file=sys.stderr, flush=True)


def md5(s):
    return hashlib.md5(s.encode("utf-8")).hexdigest()


def nid(kind="id"):
    seq[kind] += 1
    return str(seq[kind])


def now(fmt="%Y-%m-%d %H:%M"):
    return datetime.datetime.now().strftime(fmt)


def ok(data=None, msg="成功"):
    return {"code": 1, "message": msg, "data": data}


def page(items, q, msg="成功", per=PER_PAGE):
    p = max(1, int(q.get("p") or 1))
    return {"code": 1, "message": msg, "data": items[(p - 1) * per:p * per], "p": p,
            "max_p": max(1, -(-len(items) // per))}


def need(q, *keys):
    for k in keys:
        if not q.get(k, "").strip():
            raise Err("请填写完整信息(%s)" % k)
    return [q[k].strip() for k in keys]


def check_sign(q, expect):
    if not q.get("sign") or q["sign"].lower() != md5(expect):
        raise Err("签名错误")


def user(q, key=API_KEY):
    """The uid + sign check of the logged-in calls: sign = md5(uid + t + key)."""
    uid, t = need(q, "uid", "t")
    check_sign(q, uid + t + key)
    if uid not in users:
        raise Err("用户不存在,请重新登录")
    return users[uid]


def plain_user(q):  # calls that send the uid without a signature
    if q.get("uid") not in users:
        raise Err("请先登录")
    return users[q["uid"]]


def new_user(name, passwd="", member="", guest=False):
    uid = nid("uid")
    u = users[uid] = dict(uid=uid, name=name, login=name, passwd=passwd, phone="", email="", points=0, member=member,
                          guest=guest, realname="", idcard="", social="", signs=set(), addresses=[], collects=[],
                          gifts=[], tasks=set(), log=[],  # small accounts are made in games; each user starts with two
                          smalls=[{"uid": uid + "0" + str(n), "thh": "小号%d" % n, "gid": g["id"]}
                                  for n, g in enumerate(CAT["games"][:2], 1)])
    if name:
        logins[name] = uid
    log("user %s created (%s)" % (uid, name or "guest"))
    return u


def add_points(u, pts, title):
    u["points"] += pts
    u["log"].insert(0, {"id": nid(), "title": title, "points": pts, "time": now()})


def send_code(to, uid=""):
    sid, code = md5(to + str(random.random()))[:16], str(random.randint(100000, 999999))
    sessions[sid] = {"to": to, "code": code, "uid": uid}
    log("[SMS/MAIL] to %s: 验证码 %s (sessionid %s)" % (to, code, sid))
    return ok(sid, "验证码已发送")


def use_code(q, to, uid=""):
    code, sid = need(q, "code", "sessionid")
    s = sessions.get(sid)
    if not s or s["to"] != to or s["code"] != code or s["uid"] not in ("", uid):  # a bind code: only for its user
        raise Err("验证码错误")
    del sessions[sid]


def game(gid):
    if gid not in GAMES:
        raise Err("游戏不存在")
    return GAMES[gid]


def gout(g):
    return {k: g[k] for k in GAME_KEYS}


def games_of(t):
    gs = [g for g in CAT["games"] if g["type"] == str(t)]
    return gs or CAT["games"]


H = {}


def ac(*names):
    def reg(f):
        for n in names:
            H[n] = f
        return f
    return reg


# ---- accounts ----
@ac("username_reg")
def username_reg(q):
    name, pw, t = need(q, "user_name", "passwd", "t")
    check_sign(q, name + pw + t + API_KEY)
    if name in logins:
        raise Err("用户名已存在")
    return ok(new_user(name, pw, q.get("member_id", ""))["uid"], "注册成功")


@ac("mobile_code", "email_code")
def public_code(q):
    return send_code(need(q, "phone" if q["ac"] == "mobile_code" else "email")[0])


@ac("mobile_reg")
def mobile_reg(q):
    phone, pw = need(q, "phone", "passwd")
    if phone in logins:
        raise Err("该手机号已注册")
    use_code(q, phone)
    u = new_user(phone, pw, q.get("member_id", ""))
    u["phone"] = phone
    return ok(u["uid"], "注册成功")


@ac("login")
def login(q):
    name, pw, t = need(q, "user_name", "passwd", "t")
    check_sign(q, name + pw + t + LOGIN_KEY)
    u = users.get(logins.get(name, ""))
    if not u or u["passwd"] != pw:
        raise Err("用户名或密码错误")
    return ok(u["uid"], "登录成功")


@ac("shiwan")
def shiwan(q):
    t = need(q, "t")[0]
    check_sign(q, t + API_KEY)
    dev = q.get("member_id", "")  # guestLogin sends the device id as member_id: one guest account per device
    if dev not in guests or not dev:
        guests[dev] = new_user("", guest=True)["uid"]
    u = users[guests[dev]]
    u["name"] = u["name"] or "游客" + u["uid"]
    return ok(u["uid"], "试玩账号登录成功")


@ac("azwxlogin")
def azwxlogin(q):
    openid, typ = need(q, "openid", "type")
    key = typ + ":" + openid
    if key not in socials:
        u = new_user("", member=(q["_members"] + ["", ""])[1])
        u["name"], u["social"] = ("QQ用户" if typ.lower() == "qq" else "微信用户") + u["uid"], typ
        socials[key] = u["uid"]
    return ok(socials[key], "登录成功")


VIEWS = {"account_info": ("uid", "name", "phone", "email"), "account": ("uid", "name", "points"),
         "anquan": ("phone", "email")}


@ac("account_info", "account", "anquan")
def account_views(q):
    u = user(q)
    return ok({k: u[k] for k in VIEWS[q["ac"]]})


@ac("mybind")
def mybind(q):
    u = user(q)
    rows = [("phone", u["phone"]), ("email", u["email"]), ("social", u["social"]), ("realname", u["realname"])]
    return page([{"id": k, "name": v} for k, v in rows if v], q)


@ac("re_info")
def re_info(q):
    # value arrives AES/ECB/PKCS5 encrypted, Base64 with '+' -> '_'; openssl decodes it (no AES in the standard library)
    u = user(q)
    run = subprocess.run(["openssl", "enc", "-d", "-aes-128-ecb", "-K", AES_KEY.encode().hex(), "-base64", "-A"],
                         input=need(q, "value")[0].replace("_", "+").encode(), capture_output=True)
    name = run.stdout.decode("utf-8", "replace").strip() if run.returncode == 0 else ""
    if not name:
        raise Err("资料格式错误")
    u["name"] = name
    return ok({k: u[k] for k in VIEWS["account_info"]}, "修改成功")


@ac("edit_passwd")
def edit_passwd(q):
    u = user(q)
    old, pw, re_pw = need(q, "oldpasswd", "passwd", "repasswd")
    if u["passwd"] != old:
        raise Err("原密码错误")
    if pw != re_pw:
        raise Err("两次输入的密码不一致")
    u["passwd"] = pw
    return ok("", "密码修改成功")


@ac("re_passwd")
def re_passwd(q):
    to = q.get("phone") or q.get("email") or ""
    pw = need(q, "passwd")[0]
    u = users.get(logins.get(to, ""))
    if not u or to not in (u["phone"], u["email"]):
        raise Err("该手机号或邮箱未绑定账号")
    use_code(q, to)
    u["passwd"] = pw
    return ok("", "密码重置成功")


@ac("verify")
def verify(q):
    u = plain_user(q)
    name, idcard = need(q, "name", "idcard")
    if len(idcard) not in (15, 18):
        raise Err("身份证号格式错误")
    u["realname"], u["idcard"] = name, idcard
    return ok("", "实名认证成功")


@ac("bind_code", "bind_phone", "remove_mobile", "bind_email_code", "bind_email", "remove_email")
def bind_calls(q):
    u, a = user(q), q["ac"]
    field = "email" if "email" in a else "phone"
    to, what = need(q, field)[0], "邮箱" if field == "email" else "手机号"
    if a.endswith("code"):
        if logins.get(to, u["uid"]) != u["uid"]:
            raise Err("该%s已被其他账号绑定" % what)
        return send_code(to, u["uid"])
    if a.startswith("remove") and u[field] != to:
        raise Err("未绑定该" + what)
    use_code(q, to, u["uid"])
    if u[field] != u["login"]:  # a phone registered as the user name stays a login name
        logins.pop(u[field], None)
    if a.startswith("remove"):
        u[field] = ""
        return ok("", "解绑成功")
    u[field], logins[to] = to, u["uid"]
    return ok("", "绑定成功")


# ---- addresses, collections, gifts, small accounts ----
def parse_address(a, value):
    parts = value.split(",", 2)  # "name,phone,address" when given so, else the whole value is the address
    a.update(zip(("name", "phone", "address"), parts) if len(parts) == 3 else {"address": value})


@ac("address_add")
def address_add(q):
    u = user(q)
    a = {"id": nid(), "name": u["name"], "phone": u["phone"], "address": ""}
    parse_address(a, need(q, "value")[0])
    u["addresses"].append(a)
    return ok(None, "地址添加成功")


@ac("my_address", "address_edit", "address_del")
def address_calls(q):
    u = user(q)
    if q["ac"] == "my_address":
        return page(u["addresses"], q, per=len(u["addresses"]) or 1)  # selectAddress sends no p: all of them
    aid = need(q, "id")[0]
    a = next((a for a in u["addresses"] if a["id"] == aid), None)
    if not a:
        raise Err("地址不存在")
    if q["ac"] == "address_del":
        u["addresses"].remove(a)
    else:
        parse_address(a, need(q, "value")[0])
    return page(u["addresses"], q, "删除成功" if q["ac"] == "address_del" else "修改成功")


def collect_target(cid, typ):
    src = CAT["news"] if typ == "2" else CAT["games"]  # type 2 = news, anything else = a game
    item = next((x for x in src if x["id"] == cid), None)
    if not item:
        raise Err("收藏的内容不存在")
    return {"id": cid, "name": item.get("name") or item.get("title"), "icon": item.get("icon", ""), "type": typ}


@ac("shoucang_add", "shoucang_del")
def collect(q):
    u = user(q)
    cid, typ = need(q, "id")[0], q.get("type", "1")
    have = [c for c in u["collects"] if c["id"] == cid and c["type"] == typ]
    if q["ac"] == "shoucang_add":
        if have:
            raise Err("已经收藏过了")
        u["collects"].insert(0, collect_target(cid, typ))
        return ok("", "收藏成功")
    if not have:
        raise Err("尚未收藏")
    u["collects"].remove(have[0])
    return ok("", "已取消收藏")


@ac("mycollect")
def mycollect(q):
    u = user(q)
    return page([c for c in u["collects"] if c["type"] == q.get("type", "1")], q)


@ac("lb")
def lb(q):
    kw = q.get("keyword", "").strip()
    gs = [dict(g, left=gift_left[g["id"]]) for g in CAT["gifts"]
          if kw in g["name"] + g["content"] + GAMES.get(g["gid"], {}).get("name", "")]
    return page(gs, q)


@ac("get_lb")
def get_lb(q):
    u = user(q, GIFT_SALT)
    g = next((g for g in CAT["gifts"] if g["id"] == q.get("id")), None)
    if not g:
        raise Err("礼包不存在")
    if any(x["id"] == g["id"] for x in u["gifts"]):
        raise Err("您已领取过该礼包")
    if gift_left[g["id"]] <= 0:
        raise Err("礼包已领完")
    gift_left[g["id"]] -= 1
    code = "".join(random.choice(string.ascii_uppercase + string.digits) for _ in range(12))
    u["gifts"].insert(0, {"id": g["id"], "name": g["name"], "code": code})
    return ok(code, "领取成功")


@ac("mylb")
def mylb(q):
    return page(user(q)["gifts"], q)


@ac("small_search")
def small_search(q):
    u = user(q)
    out = [{"id": gid, "name": game(gid)["name"], "data": [{"uid": s["uid"], "thh": s["thh"]} for s in u["smalls"]
                                                             if s["gid"] == gid]}
           for gid in dict.fromkeys(s["gid"] for s in u["smalls"])]
    return page(out, q)


@ac("small_del")
def small_del(q):
    u = user(q)
    sid = need(q, "small_uid")[0]
    s = next((s for s in u["smalls"] if s["uid"] == sid), None)
    if not s:
        raise Err("小号不存在")
    u["smalls"].remove(s)
    return ok("", "删除成功")


# ---- sign-in, points, tasks, mall ----
@ac("my_sign")
def my_sign(q):
    u = user(q, APP_SALT)
    month, today = now("%Y-%m"), now("%Y-%m-%d")
    return ok({"days": sorted(d for d in u["signs"] if d.startswith(month)), "today": int(today in u["signs"]),
               "points": u["points"]})


@ac("sign")
def sign(q):
    u = user(q, APP_SALT)
    today = now("%Y-%m-%d")
    if today in u["signs"]:
        raise Err("今天已经签到过了")
    u["signs"].add(today)
    add_points(u, CAT["sign_points"], "每日签到")
    return ok("", "签到成功,获得%d积分" % CAT["sign_points"])


@ac("bu_sign")
def bu_sign(q):
    u = user(q, APP_SALT)
    date = need(q, "date")[0]
    try:
        day = datetime.date.fromisoformat(date)
    except ValueError:
        raise Err("日期格式错误")
    today = datetime.date.today()
    if not (day < today and day.strftime("%Y-%m") == today.strftime("%Y-%m")):
        raise Err("只能补签本月今天之前的日期")
    if date in u["signs"]:
        raise Err("该日期已签到")
    u["signs"].add(date)
    add_points(u, CAT["sign_points"], "补签 " + date)
    return page(sorted(u["signs"]), q, "补签成功")


@ac("point", "myorder")
def point(q):
    u = user(q, APP_SALT if q["ac"] == "point" else API_KEY)
    typ = q.get("type", "0")  # 1 = earned, 2 = spent, else all
    return page([x for x in u["log"] if typ not in ("1", "2") or (x["points"] > 0) == (typ == "1")], q,
                str(u["points"]))


TASK_DONE = {"sign": lambda u: now("%Y-%m-%d") in u["signs"], "phone": lambda u: u["phone"],
             "email": lambda u: u["email"], "collect": lambda u: u["collects"], "gift": lambda u: u["gifts"]}


@ac("renwu")
def renwu(q):
    u = user(q, APP_SALT)
    out = []
    for t in CAT["tasks"]:
        key = t["id"] + (now("%Y-%m-%d") if t["kind"] == "sign" else "")  # the sign task repeats daily
        if TASK_DONE[t["kind"]](u) and key not in u["tasks"]:  # reward a task once, when it is first seen done
            u["tasks"].add(key)
            add_points(u, t["points"], "任务奖励:" + t["title"])
        out.append({"id": t["id"], "title": t["title"], "points": t["points"], "state": int(key in u["tasks"])})
    return page(out, q, "积分 %d" % u["points"])


@ac("mall")
def mall(q):
    u = user(q, APP_SALT)
    typ = q.get("type", "0")
    return page([m for m in CAT["mall"] if typ in ("", "0", m["type"])], q, "积分 %d" % u["points"])


def product(pid):
    for m in CAT["mall"]:
        if m["id"] == pid:
            return m
    raise Err("商品不存在")


@ac("mall_info")
def mall_info(q):
    return ok(product(q.get("id")))


# ---- trades ----
def deal(t):
    return {"id": t["id"], "title": t["title"], "money": t["money"]}


def price(t):
    try:
        return float(t["money"])
    except ValueError:
        return 0.0


@ac("trade")
def trade(q):
    kw, lo, hi, system = q.get("keyword", "").strip(), q.get("smoney", ""), q.get("emoney", ""), q.get("system", "0")
    ts = [t for t in trades.values() if t["state"] == 0 and kw in t["title"] + t["gname"]
          and system in ("", "0", str(t["system"])) and (not lo or price(t) >= float(lo))
          and (not hi or price(t) <= float(hi))]
    sort = q.get("sort", "0")  # 1 = price low to high, 2 = high to low, else newest first
    ts.sort(key=price if sort in ("1", "2") else (lambda t: int(t["id"])), reverse=sort != "1")
    return page([deal(t) for t in ts], q)


@ac("game_info3")
def game_deals(q):
    gid = game(q.get("id"))["id"]
    return page([deal(t) for t in trades.values() if t["gid"] == gid and t["state"] == 0], q)


def the_trade(tid):
    if tid not in trades:
        raise Err("商品不存在")
    return trades[tid]


@ac("trade_info")
def trade_info(q):
    return ok(deal(the_trade(q.get("id", ""))))


@ac("trade_add")
def trade_add(q):
    u = user(q, APP_SALT)
    title, money, gid, xuid = need(q, "name", "money", "gid", "xuid")
    s = next((s for s in u["smalls"] if s["uid"] == xuid), None)
    if not s:
        raise Err("请选择要出售的小号")
    if price({"money": money}) <= 0:
        raise Err("请输入正确的价格")
    u["smalls"].remove(s)  # the small account is held by the trade until it is sold or withdrawn
    tid = nid()
    trades[tid] = dict(id=tid, uid=u["uid"], gid=gid, gname=q.get("gname") or GAMES.get(gid, {}).get("name", ""),
                       sname=q.get("sname", ""), title=title, introduction=q.get("introduction", ""),
                       content=q.get("content", ""), money=money, system=int(q.get("system") or 0),
                       images=q.get("images", ""), two_passwd=q.get("two_passwd", ""), xuid=xuid, small=s, state=0,
                       time=now())
    return ok(tid, "发布成功")


@ac("trade_my")
def trade_my(q):
    u = user(q, APP_SALT)
    typ = q.get("type", "0")  # 1 = on sale, 2 = sold, 3 = bought, else all of mine
    if typ == "3":
        mine = [trades[o["tid"]] for o in orders.values() if o["uid"] == u["uid"] and o["paid"]]
    else:
        mine = [t for t in trades.values()
                if t["uid"] == u["uid"] and (typ not in ("1", "2") or t["state"] == int(typ) - 1)]
    return page([deal(t) for t in reversed(mine)], q)


@ac("trade_my_del")
def trade_my_del(q):
    u = user(q, APP_SALT)
    t = the_trade(q.get("id", ""))
    if t["uid"] != u["uid"]:
        raise Err("只能删除自己发布的商品")
    if t["state"] != 0:
        raise Err("商品已售出,不能删除")
    del trades[t["id"]]
    u["smalls"].append(t["small"])
    return ok("", "删除成功")


@ac("trade_buy")
def trade_buy(q):
    u = user(q, APP_SALT)
    gid = need(q, "goods_id")[0]
    if q.get("type") == "1":  # type 1 = points-mall product, paid with points
        m = product(gid)
        if mall_left[gid] <= 0:
            raise Err("商品已兑换完")
        if u["points"] < m["points"]:
            raise Err("积分不足")
        mall_left[gid] -= 1
        add_points(u, -m["points"], "兑换 " + m["name"])
        return ok({"id": nid(), "title": m["name"], "money": str(m["points"])}, "兑换成功")
    t = the_trade(gid)  # otherwise a trade: an order to pay with trade_pay
    if t["state"] != 0:
        raise Err("商品已售出")
    if t["uid"] == u["uid"]:
        raise Err("不能购买自己发布的商品")
    oid = nid()
    orders[oid] = {"id": oid, "uid": u["uid"], "tid": t["id"], "money": t["money"], "paid": False}
    return ok({"id": oid, "title": t["title"], "money": t["money"]}, "下单成功,请支付")


@ac("trade_pay")
def trade_pay(q):
    u = plain_user(q)
    o = orders.get(q.get("oid", ""))
    if not o or o["uid"] != u["uid"]:
        raise Err("订单不存在")
    t = trades.get(o["tid"])
    if o["paid"] or not t or t["state"] != 0:
        raise Err("订单已失效")
    o["paid"], t["state"], t["time"] = True, 1, now()
    u["smalls"].append(t.get("small") or {"uid": u["uid"] + "9" + t["id"], "thh": t["title"], "gid": t["gid"]})
    return ok(o["id"], "支付成功")


@ac("trade_trends")
def trade_trends(q):
    ts = sorted(trades.values(), key=lambda t: (t["time"], int(t["id"])), reverse=True)
    return page([{"id": t["id"], "title": ("[已售] " if t["state"] else "[上架] ") + t["title"], "money": t["money"]}
                 for t in ts], q)


# ---- catalogue ----
@ac("index")
def index(q):
    typ = q.get("type") or "0"
    gs = games_of(typ)
    p = max(1, int(q.get("p") or 1))
    tabs = [sorted(gs, key=lambda g: -g["downloads"]), sorted(gs, key=lambda g: g["date"], reverse=True),
            [g for g in gs if g["soon"]]]
    return {"code": "1", "message": "成功",
            "banner": [b for b in CAT["banners"] if b["type"] == typ] or CAT["banners"], "news": CAT["news"],
            "jingpin": [gout(g) for g in gs if g["jingpin"]],
            "data": [[gout(g) for g in tab[(p - 1) * PER_PAGE:p * PER_PAGE]] for tab in tabs]}


@ac("game_info")
def game_info(q):
    return ok(gout(game(q.get("id"))))


@ac("game_info1")
def game_info1(q):
    g = game(q.get("id"))
    return ok({"id": g["id"], "content": g["content"], "images": g["images"]})


@ac("game_info2")
def game_servers(q):
    gid = game(q.get("id"))["id"]
    return page([s for s in CAT["servers"] if s["gid"] == gid], q)


@ac("fenlei")
def fenlei(q):
    return page(CAT["categories"], q)


@ac("fenlei_game")
def fenlei_game(q):
    return page([gout(g) for g in CAT["games"] if g["cat"] == q.get("type")], q)


@ac("paihang")
def paihang(q):
    gs = games_of(q.get("type") or "0")  # type = edition, as in index (0 手游, 1 BT, 2 折扣, 3 H5)
    # t 2 = newest, else most played
    key = (lambda g: g["date"]) if q.get("t") == "2" else (lambda g: g["downloads"])
    return page([gout(g) for g in sorted(gs, key=key, reverse=True)], q)


@ac("search_info")
def search_info(q):
    kw = need(q, "keyword")[0]
    searches[kw] += 1
    return page([gout(g) for g in CAT["games"] if kw.lower() in (g["name"] + g["intro"]).lower()], q)


@ac("hot_so")
def hot_so(q):
    terms = [k for k, _ in searches.most_common(6)] + [h for h in CAT["hot"] if h not in searches]
    return page([{"id": str(i + 1), "name": n} for i, n in enumerate(terms[:8])], q)


@ac("news")
def news(q):
    check_sign(q, q.get("uid", "") + q.get("t", "") + APP_SALT)  # getMainNews: signParams(uid) with t as its salt
    cid = q.get("classid") or "0"
    return page([n for n in CAT["news"] if cid == "0" or n["classid"] == cid], q)


@ac("kf")
def kf(q):
    typ = q.get("type", "0")
    return page([s for s in CAT["kf"] if typ in ("", "0", s["type"])], q)


@ac("contact")
def contact(q):
    return ok(CAT["contact"])


@ac("welfare")
def welfare(q):
    return page(CAT["welfare"], q)


@ac("app_friend")
def app_friend(q):
    u = user(q, APP_SALT)
    return ok(dict(CAT["share"], url="%s/?ct=invite&uid=%s" % (q["_base"], u["uid"])))


@ac("invite")
def invite(q):
    # The invite page a friend opens: remembers the visitor's address with the inviter's code, which the app's
    # channel-code call later receives as its promoter code (member_id).
    invites[q["_ip"]] = need(q, "uid")[0]
    return ok(q["uid"], "邀请已记录,请下载游戏盒子")


@ac("coid")
def coid(q):  # UiDispatcher.fetchChannelCode: the code matched to this device (by its id, else its address)
    dev = q.get("device", "")
    code = devices.get(dev) or invites.get(q["_ip"])
    if not code:
        raise Err("未匹配到推广码")
    devices[dev] = code
    return ok(code)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body=b""):
        url = urlparse(self.path)
        if url.path.startswith("/static/"):  # no images or files are served: the app shows its placeholders
            self.send_response(404)
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        raw = parse_qs(url.query, keep_blank_values=True)
        if body:
            raw.update(parse_qs(body.decode("utf-8"), keep_blank_values=True))
        q = {k: v[0] for k, v in raw.items()}
        q["_members"], q["_ip"] = raw.get("member_id", []), self.client_address[0]
        q["_base"] = "http://" + (self.headers.get("Host") or "127.0.0.1")
        name = q.get("ac") or q.get("ct", "")
        f = H.get(name)
        try:
            with lock:
                if not f:
                    raise Err("接口不存在")
                out = f(q)
        except Exception as e:  # Err: the portal's refusal; anything else: a malformed request
            out = {"code": "0" if name == "index" else 0, "message": str(e) if isinstance(e, Err) else "参数错误",
                   "data": None}
        data = json.dumps(out, ensure_ascii=False).replace('"/static/', '"' + q["_base"] + "/static/").encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get("Content-Length") or 0)))

    def log_message(self, fmt, *a):
        log("%s %s" % (self.address_string(), fmt % a))


def main():
    ap = argparse.ArgumentParser(description="game portal stand-in")
    ap.add_argument("--port", type=int, default=0)
    srv = ThreadingHTTPServer(("0.0.0.0", ap.parse_args().port), Handler)
    print("PORTAL_PORT=%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
