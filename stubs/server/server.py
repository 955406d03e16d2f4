#!/usr/bin/env python3
# Stand-in for the app's own backend (the real one can't be had): HTTPS on port 8243 answering the app's
# /lg/, /api/ and /app/ requests, a directions and an OpenRosa form endpoint, from seed.json and a state file;
# on port 443 (push-link.com) the PushLink update check and exception report.
import hashlib, json, math, os, re, secrets, ssl, subprocess, threading, time
from datetime import datetime, timedelta
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote_plus, urlsplit
from xml.etree import ElementTree as ET
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
STATE = os.path.join(os.environ.get("STUB_SERVER_STATE_DIR") or os.path.join(HERE, "state"), "state.json")
LOCK = threading.Lock()
D = {}
SAVED = [None]  # the state file as this stand-in last wrote it; one changed by another hand (the back office) is read again


def now():
    return int(time.time() * 1000)


def ms(dt):
    return int(dt.timestamp() * 1000)


def expand(o):  # seed times "@-1 09:30" (yesterday 09:30, local time) become epoch ms
    if isinstance(o, dict):
        return {k: expand(v) for k, v in o.items()}
    if isinstance(o, list):
        return [expand(v) for v in o]
    if isinstance(o, str) and re.fullmatch(r"@-?\d+ \d\d:\d\d", o):
        day, hm = o[1:].split()
        d = datetime.now().replace(hour=int(hm[:2]), minute=int(hm[3:]), second=0, microsecond=0)
        return ms(d + timedelta(days=int(day)))
    return o


def load():
    global D
    path = STATE if os.path.exists(STATE) else os.path.join(HERE, "seed.json")
    with open(path) as f:
        D = json.load(f) if path == STATE else expand(json.load(f))
    for k in ("seen", "otps", "checkIns", "pushKeys"):
        D.setdefault(k, {})
    for k in ("locations", "attendance", "travel", "tripEvents", "shifts", "submissions", "other", "offlineHits", "logs", "pushLinkApps", "pushLinkExceptions"):
        D.setdefault(k, [])


def save():
    os.makedirs(os.path.dirname(STATE), exist_ok=True)
    with open(STATE + ".tmp", "w") as f:
        json.dump(D, f, indent=1)
    os.replace(STATE + ".tmp", STATE)
    SAVED[0] = stamp()


def stamp():
    st = os.stat(STATE) if os.path.exists(STATE) else None
    return st and (st.st_ino, st.st_mtime_ns, st.st_size)


def find(coll, **kv):
    return next((x for x in D[coll] if all(str(x.get(k)) == str(v) for k, v in kv.items())), None)


def given(v):
    return v not in (None, "", "-1", "null")


def employee(p):  # the caller named by its ids; with none sent, the one that logged in last (else the first)
    for key, field in (("employeeId", "id"), ("employeedId", "id"), ("bpid", "bpid"), ("userId", "userId")):
        if given(p.get(key)):
            return find("employees", **{field: p[key]})
    return find("employees", id=D.get("lastLogin")) or D["employees"][0]


def customer(e):
    return find("customers", id=e["customerId"])


def mine(coll, e):
    return [x for x in D[coll] if x.get("employeeId", e["id"]) == e["id"] and x.get("customerId", e["customerId"]) == e["customerId"]]


def strip(x, *keys):
    return {k: v for k, v in x.items() if k not in keys}


def coord(lat, lon):
    try:
        la, lo = float(lat), float(lon)
    except (TypeError, ValueError):
        return None
    return (la, lo) if -90 <= la <= 90 and -180 <= lo <= 180 else None


def dist(a, b):  # metres between two (lat, lon) points
    r = math.radians
    h = math.sin(r(b[0] - a[0]) / 2) ** 2 + math.cos(r(a[0])) * math.cos(r(b[0])) * math.sin(r(b[1] - a[1]) / 2) ** 2
    return 12742000 * math.asin(math.sqrt(h))


def when(it):
    return int(it.get("loctime") or 0) or int(it.get("rtm") or 0) or now()


def zone(p):
    try:
        from zoneinfo import ZoneInfo
        return ZoneInfo(p.get("tz") or "")
    except Exception:
        return None


def day_start(t, p):
    return ms(datetime.fromtimestamp(t / 1000, zone(p)).replace(hour=0, minute=0, second=0, microsecond=0))


def office_times(c, p):
    oh, today = c["officeHours"], datetime.now(zone(p))
    at = lambda d, hm: ms(d.replace(hour=int(hm[:2]), minute=int(hm[3:]), second=0, microsecond=0))
    nxt = today + timedelta(days=1)
    while str((nxt.weekday() + 1) % 7 + 1) in oh["nwd"].split(","):  # nwd holds Calendar.DAY_OF_WEEK numbers
        nxt += timedelta(days=1)
    return {"officeSt": at(nxt, oh["st"]), "officeEt": at(today, oh["et"]), "nwd": oh["nwd"], "st": oh["st"], "et": oh["et"]}


def yn(b):
    return "Y" if b else "N"


def known():  # (address, lat, lon) of every place the data knows
    for t in D["tasks"]:
        yield t["address"], t["lat"], t["lon"]
    for r in D["routes"] + D["trips"]:
        for x in r.get("places", []) + r.get("tasks", []) + [r.get("startPoint"), r.get("endPoint")]:
            if x:
                yield x["address"], x["lat"], x["lon"]
    for o in D["offices"]:
        yield o["address"], o["latitude"], o["longitude"]


def address(pt):
    near = min(((dist(pt, (float(la), float(lo))), a) for a, la, lo in known()), default=(1e9, ""))
    return near[1] if near[0] < 100 else "%.5f, %.5f" % pt


# ---- onBoard and OTP: identity in headers, code as text, text in "message"

def onboard_check(p, h):
    aid = h.get("androidId")
    if not aid:
        return {"code": "401", "message": "androidId header missing"}
    d = find("devices", androidId=aid)
    if not d:
        return {"code": "400", "message": "Device %s is not registered" % aid}
    return {"code": "200", "message": "Device registered (%s)" % d["status"]}


def onboard_register(p, h):
    aid, mob, bp = h.get("androidId", ""), h.get("mobileNo", ""), h.get("pprjCode", "")
    e = find("employees", bpid=bp)
    if not aid:
        return {"code": "401", "message": "androidId header missing"}
    if not re.fullmatch(r"\d{10}", mob):
        return {"code": "400", "message": "Mobile number must have 10 digits"}
    if not e:
        return {"code": "400", "message": "No employee has BP id %s" % bp}
    if e["mobileNo"] != mob:
        return {"code": "400", "message": "%s is not the mobile number of BP id %s" % (mob, bp)}
    if find("devices", androidId=aid):
        return {"code": "400", "message": "This device is already registered (%s)" % find("devices", androidId=aid)["status"]}
    D["devices"].append({"androidId": aid, "employeeId": e["id"], "mobileNo": mob, "model": p.get("modelName"),
                         "osVersion": p.get("osVersion"), "appVersion": p.get("appVersion"), "status": "Awaiting approval",
                         "onBoardDate": now()})
    return {"code": "200", "message": "Registration of %s received, awaiting manager approval" % e["name"]}


def engineer_info(p, h):
    d = find("devices", androidId=h.get("androidId"))
    if not d:
        return {"code": "400", "message": "Device is not registered"}
    e, day = find("employees", id=d["employeeId"]), lambda t: datetime.fromtimestamp(t / 1000).strftime("%d %b %Y") if t else ""
    return {"code": "200", "message": "OK", "result": {
        "onBoardDate": day(d.get("onBoardDate")), "employeeName": e["name"], "onBoardStatus": d["status"],
        "onBoardApprovedBy": d.get("approvedBy", ""), "onBoardApprovedDate": day(d.get("approvedDate")),
        "employeeCode": e["code"], "deviceStatus": "Verified" if d.get("verified") else "Not verified"}}


def get_otp(p, h):
    mob = p.get("mobileNumber") or h.get("mobileNumber", "")
    d = find("devices", androidId=h.get("androidId") or p.get("imeiNumber"))
    if not re.fullmatch(r"\d{10}", mob):
        return {"code": "OTP001", "message": "Enter a valid 10-digit mobile number"}
    if not d:
        return {"code": "OTP005", "message": "This device is not registered"}
    if d["mobileNo"] != mob:
        return {"code": "OTP006", "message": "%s is not the number registered for this device" % mob}
    D["otps"][mob] = {"otp": "%06d" % secrets.randbelow(10 ** 6), "androidId": d["androidId"], "expires": now() + 300000}
    print("OTP for %s: %s" % (mob, D["otps"][mob]["otp"]), flush=True)  # the SMS this stand-in doesn't send
    return {"code": "SUCCESS", "message": "OTP has been sent to ******%s" % mob[-4:]}


def verify_otp(p, h):
    mob, o = h.get("mobileNumber", ""), D["otps"].get(h.get("mobileNumber", ""))
    if not o or o["androidId"] != h.get("androidId"):
        return {"code": "OTP003", "message": "No OTP was requested for %s from this device" % mob}
    if o["expires"] < now():
        return {"code": "OTP004", "message": "The OTP has expired, request a new one"}
    if o["otp"] != h.get("otp"):
        return {"code": "OTP002", "message": "The OTP entered is not valid"}
    del D["otps"][mob]
    find("devices", androidId=o["androidId"])["verified"] = now()
    return {"code": "SUCCESS", "message": "OTP verified"}


# ---- lists

def task_list(p, h, v2=False):
    e = employee(p)
    if not e:
        return {"code": 403, "status": "Unknown employee"}
    ts, ci = mine("tasks", e), D["checkIns"].get(str(e["id"]))
    if not ts:
        return {"code": 404, "status": "No task assigned to you", "loccheckincom": ci["comments"] if ci else ""}
    if v2:
        arr = [{"activityScheduleId": t["id"], "title": t["title"], "clientname": t["clientname"], "address": t["address"],
                "startDate": str(t["date"]), "description": t["description"], "note": t["note"], "comment": t["comment"],
                "priority": t["priority"], "systemActivityStatusId": t["status"], "systemActivityName": t["activityType"],
                "createdDate": t["date"], "activityDate": t["expdate"], "csoId": t["csoId"], "seq": t["seq"],
                "statusHistory": [{"statusId": s, "timestamp": str(tm)} for s, tm in t.get("history", [])], "site": t["site"]}
               for t in ts]
    else:
        arr = [dict(strip(t, "employeeId", "site", "history", "activityType"), id=str(t["id"]), date=str(t["date"]),
                    status=str(t["status"])) for t in ts]
    return {"code": 200, "status": "%d tasks" % len(arr), "loccheckincom": ci["comments"] if ci else "", "result": {"taskarray": arr}}


def route_list(coll, what):
    def answer(p, h):
        e = employee(p)
        rs = [strip(r, "employeeId") for r in mine(coll, e)] if e else []
        if not rs:
            return {"code": 800, "message": "No %s assigned to you" % what, "status": "No %s" % what}
        return {"code": 200, "status": "%d %s" % (len(rs), what), "result": {coll: rs}}
    return answer


def office_list(p, h):
    e = employee(p)
    c, os_ = customer(e), mine("offices", e)
    if not os_:
        return {"code": 602, "message": "No office is set up for %s" % c["name"], "status": "No office"}
    return {"code": 200, "status": "%d offices" % len(os_), "threshold": c["threshold"],
            "officeList": [{k: str(o[k]) for k in ("id", "name", "address", "latitude", "longitude")} for o in os_]}


def unscheduled_sites(p, h):
    ss = [strip(s, "customerId") for s in mine("unscheduledSites", employee(p))]
    if not ss:
        return {"code": "404", "status": "No sites are assigned to you"}
    return {"code": "200", "status": "%d sites" % len(ss), "siteList": ss}


def sites_for_update(p, h):
    e = employee(p)
    ss = [strip(s, "customerId", "collected") for s in mine("collectionSites", e)]
    if not ss:
        return {"code": 404, "status": "No sites to collect for %s" % customer(e)["name"]}
    return {"code": 200, "status": "%d sites" % len(ss), "threshold": customer(e)["siteThreshold"], "result": {"otherSites": ss}}


def site_update(p, h):
    s, pt = find("collectionSites", siteId=p.get("siteId")), coord(p.get("lat"), p.get("lon"))
    if not s:
        return {"code": 500, "siteId": int(p.get("siteId") or 0), "status": "Site %s no longer exists" % p.get("siteId")}
    if not pt:
        return {"code": 400, "status": "Invalid location %s, %s" % (p.get("lat"), p.get("lon"))}
    moved = dist(pt, (float(s["lat"]), float(s["lon"])))
    s.update(lat=str(pt[0]), lon=str(pt[1]), collected={"time": when(p), "employeeId": p.get("employeeId"),
             "errorMargin": p.get("errorMargin"), "source": p.get("locationSource")})
    return {"code": 200, "status": "Location of %s updated (moved %d m)" % (s["siteName"], moved)}


def surveys(p, h):
    e = employee(p)
    st, et = int(p.get("stTime") or 0), int(p.get("endTime") or now())
    ss = [strip(s, "employeeId") for s in mine("surveys", e) if st <= s["time"] <= et] if e else []
    if not ss:
        return {"code": 404, "status": "No site survey between %s and %s" % (st, et)}
    return {"code": 200, "status": "%d surveys" % len(ss), "result": {"taskarray": ss}}


def issues(p, h):
    e = employee(p)
    if not e:
        return {"code": 403, "status": "Unknown user %s" % p.get("userId")}
    return {"code": 200, "status": "%d issues" % len(mine("issues", e)), "issues": [strip(i, "employeeId", "comments") for i in mine("issues", e)]}


def activities_and_locations(p, h):  # one day's activities and stays, the day given by "date" (ms)
    e = employee(p)
    try:
        start = day_start(int(p.get("date")), p)
    except (TypeError, ValueError):
        return {"code": 400, "status": "date must be a time in ms"}
    inday = lambda t: start <= int(t) < start + 86400000
    acts = [{"activityScheduleId": t["id"], "systemActivityName": t["activityType"], "siteName": t["site"]["siteName"],
             "siteid": t["site"]["siteId"], "createdDate": t["date"], "modifiedDate": max([t["date"]] + [tm for s, tm in t.get("history", [])])}
            for t in mine("tasks", e) if inday(t["date"])]
    ls = sorted((l for l in D["locations"] if l["employeeId"] == e["id"] and inday(l["time"])), key=lambda l: int(l["time"]))
    locs = [{"stTime": int(a["time"]), "endTime": int(b["time"]), "lat": float(a["lat"]), "lon": float(a["lon"]),
             "address": a.get("address") or address((float(a["lat"]), float(a["lon"])))} for a, b in zip(ls, ls[1:] + ls[-1:])]
    return {"code": 200, "status": "%d activities, %d locations" % (len(acts), len(locs)), "actArray": acts, "locArray": locs}


# ---- actions: one rule per request type, also used by the single-action controllers

TASK_STATUS = {"UT": "status", "CIT": "taskStatus", "COT": "taskStatus", "ACTUPDATE": "statusId", "TA": 3, "TR": 4, "TS": 3, "TAR": 4}


def route_of(it):
    tid = it.get("tripId")
    return next((r for r in D["routes"] + D["trips"] if str(r["rId"]) == str(it.get("routeId"))
                 and ("tripId" not in r or not given(tid) or str(tid) == "0" or str(r["tripId"]) == str(tid))), None)


def task(i):  # by the numeric id or the order's display id (csoId), as the app sends either
    return find("tasks", id=i) or find("tasks", csoId=i)


def apply(it):
    rtp, e = it.get("rtp", ""), employee(it)
    if e is None:
        return 403, "Unknown employee"
    if rtp in TASK_STATUS:
        t, s = task(it.get("taskId")), TASK_STATUS[rtp]
        st = it.get(s) if isinstance(s, str) else s
        if not t:
            return 404, "Task %s not found" % it.get("taskId")
        if t["employeeId"] != e["id"]:
            return 403, "Task %s is not assigned to you" % t["id"]
        t["status"] = int(st)
        t.setdefault("history", []).append([int(st), when(it)])
        if given(it.get("comments")):
            t["comment"] = unquote_plus(it["comments"])
        if rtp == "CIT":
            t["check_in_time"] = when(it)
        return 200, "Task %s is now in status %s" % (t["id"], st)
    if rtp in ("CIL", "COL"):
        if rtp == "COL":
            return 200, "Checked out from %s" % D["checkIns"].pop(str(e["id"]), {"comments": "no location"})["comments"]
        c = unquote_plus(it.get("comments") or "") or "%s, %s" % (it.get("lat"), it.get("lon"))
        D["checkIns"][str(e["id"])] = {"time": when(it), "lat": it.get("lat"), "lon": it.get("lon"), "comments": c}
        return 200, "Checked in at %s" % c
    if rtp in ("CIP", "COP", "UP", "SR", "ER"):
        r = route_of(it)
        if not r:
            return 404, "Route %s not found" % it.get("routeId")
        if rtp in ("SR", "ER"):
            r["status"] = "1" if rtp == "SR" else "2"
            r["startTime" if rtp == "SR" else "endTime"] = str(when(it))
            if given(it.get("comments")):
                r["comment"] = unquote_plus(it["comments"])
            return 200, "Route %s %s" % (r["title"], "started" if rtp == "SR" else "ended")
        pl = next((x for x in r.get("places", r.get("tasks", [])) if str(x.get("pId", x.get("taskId"))) == str(it.get("placeId"))), None)
        if not pl:
            return 404, "Place %s not found on route %s" % (it.get("placeId"), r["rId"])
        pl["status"] = str(it.get("status"))
        if given(it.get("comments")):
            pl["comment"] = unquote_plus(it["comments"])
        if rtp != "UP":
            pl["checkInTime" if rtp == "CIP" else "checkOutTime"] = when(it)
        return 200, "%s: status %s" % (pl["name"], pl["status"])
    if rtp == "MATD":
        o, t = find("offices", id=it.get("officeId")), when(it)
        if not o:
            return 602, "Office %s not found" % it.get("officeId")
        if t > now() + 300000:
            return 606, "Attendance time is ahead of the server's time"
        if any(a["employeeId"] == e["id"] and day_start(a["time"], it) == day_start(t, it) for a in D["attendance"]):
            return 600, "Attendance is already marked for today"
        D["attendance"].append({"employeeId": e["id"], "officeId": o["id"], "time": t, "lat": it.get("lat"), "lon": it.get("lon"),
                                "distFromPlace": it.get("distFromPlace")})
        return 200, "Attendance marked at %s" % o["name"]
    if rtp == "TravelRe":
        for a, b in (("stLat", "stLon"), ("endLat", "endLon")):
            if given(it.get(a)) and not coord(it.get(a), it.get(b)):
                return 1011, "Invalid %s/%s" % (a, b)
        if str(it.get("reMode", 0)) not in ("0", "1", "2") or str(it.get("requestType", 0)) not in ("0", "1"):
            return 1012, "Invalid travel type"
        ids = it.get("taskId") if isinstance(it.get("taskId"), list) else [it.get("taskId")]
        missing = [i for i in ids if given(i) and not task(i)]
        if missing:
            return 404, "Task %s not found" % missing[0]
        D["travel"].append(it)
        return 200, "Travel %s recorded" % it.get("travelUid")
    if rtp in ("STP", "ETP"):
        k = "tst" if rtp == "STP" else "tet"
        if str(it.get(k)) == "-1":  # no time given: the time the request brings, else the server's
            it[k] = when(it)
        if not given(it.get(k)):
            return 400, "%s is missing" % k
        D["tripEvents"].append(it)
        return 200, "Trip %s for %s" % ("started" if rtp == "STP" else "ended", it.get("taskId"))
    if rtp == "ISS_UPT":
        i = find("issues", id=it.get("issueId"))
        if not i:
            return 404, "Issue %s not found" % it.get("issueId")
        i["status"], i["comments"] = it.get("status", i["status"]), unquote_plus(it.get("comments") or "")
        return 200, "Issue %s is now %s" % (i["id"], i["status"])
    D["other"].append(it)
    return 200, "%s recorded" % rtp


def bulk_request(p, h):
    try:
        items = json.loads(p.get("breq", ""))["request"]
    except (ValueError, KeyError, TypeError):
        return {"code": 500, "status": "breq holds no request list"}
    res = []
    for it in items:
        key = "%s|%s|%s" % (it.get("rno"), it.get("rtp"), it.get("rtm"))
        if key in D["seen"]:
            code, msg = 806, "Request %s was already applied" % it.get("rno")
        else:
            try:
                code, msg = apply(it)
            except (ValueError, TypeError) as x:
                code, msg = 400, "Bad %s request: %s" % (it.get("rtp"), x)
            if code == 200:
                D["seen"][key] = now()
        res.append({"rno": str(it.get("rno")), "code": str(code), "status": msg})
    return {"code": 200, "res": res}


def single(rtp_of):  # taskUpdate and checkInCheckOut answer one action with the bulk rules
    def answer(p, h):
        rtp = rtp_of(p)
        if not rtp:
            return {"code": 400, "status": "Unknown request %s" % p.get("reqestFor")}
        code, msg = apply(dict(p, rtp=rtp, loctime=p.get("time"), taskStatus=p.get("taskStatus") or 9))
        return {"code": code, "status": msg}
    return answer


def check_in_out(p):
    io = {"CHECKED_IN": 0, "CHECKED_OUT": 1}.get(p.get("reqestFor"))
    return None if io is None else (("CIT", "COT") if given(p.get("taskId")) else ("CIL", "COL"))[io]


# ---- locations

def bulk_location(p, h):
    e = employee(p)
    if not e:
        return {"result": {"code": 403, "status": "Unknown employee %s" % p.get("bpid")}}
    try:
        items = json.loads(p.get("breq", ""))["request"]
    except (ValueError, KeyError, TypeError):
        return {"result": {"code": 400, "status": "breq holds no request list"}}
    out, c = [], customer(e)
    for it in items:
        key = "loc|%s|%s|%s" % (e["id"], it.get("rno"), it.get("time"))
        if key in D["seen"]:
            code, msg = 806, "Location %s was already stored" % it.get("rno")
        elif not coord(it.get("lat"), it.get("lon")) or not str(it.get("time", "")).isdigit():
            code, msg = 400, "Location %s has no valid lat, lon and time" % it.get("rno")
        else:
            D["locations"].append(dict(it, employeeId=e["id"]))
            D["seen"][key], code, msg = now(), 200, "Stored"
        out.append({"rno": str(it.get("rno")), "code": str(code), "status": msg})
    return {"result": dict(office_times(c, p), code=200, status="%d of %d stored" % ([o["code"] for o in out].count("200"), len(out)),
                           isenabled=yn(e["enabled"]), iscustomeractivated=yn(c["activated"]), isemployeeactivated=yn(e["activated"]),
                           updated=given(p.get("token")) and replaced(find("devices", token=p["token"]), e), responseObject=out)}


def replaced(d, e):  # the sending device is no longer the employee's newest approved one, or the employee's number changed
    if not d:
        return False
    held = [x for x in D["devices"] if x["employeeId"] == e["id"] and x["status"] == "Approved"]
    return max(held, key=lambda x: x["onBoardDate"], default=None) is not d or d["mobileNo"] != e["mobileNo"]


def locate(req):  # mean position of the known access points and cell towers named in the request's lists
    ids = set()

    def walk(o, inlist=False):
        if isinstance(o, (dict, list)):
            for v in (o.values() if isinstance(o, dict) else o):
                walk(v, inlist or isinstance(o, list))
        elif inlist:
            ids.add(str(o).lower())
    walk(req)
    hits = [b for b in D["beacons"] if b["id"].lower() in ids]
    if not hits:
        return None
    return sum(b["lat"] for b in hits) / len(hits), sum(b["lon"] for b in hits) / len(hits), max(b["accuracy"] for b in hits), len(hits)


def unified_location(p, h):
    try:
        at = locate(json.loads(p.get("breq", "")))
    except ValueError:
        at = None
    if not at:
        return {"code": "404", "status": "No known Wi-Fi access point or cell tower in the request"}
    return {"code": "200", "status": "Located from %d known transmitters" % at[3], "location": {"lat": at[0], "lng": at[1], "timestamp": now()}}


def geo_location(p, h):
    at = locate(p.get("UnifiedLocationRequest") or p)
    if not at:
        return {"status": "failure", "code": 404, "message": "No known Wi-Fi access point or cell tower in the request"}
    return {"status": "success", "code": 200, "location": {"lat": at[0], "lng": at[1]}, "accuracy": at[2]}


def set_location(p, h):
    if not given(p.get("destSubscriberIdentity")):
        return {"code": "GN001", "status": "destSubscriberIdentity is missing"}
    if not coord(p.get("lat"), p.get("lon")):
        return {"code": "GN002", "status": "Invalid latitude or longitude"}
    D["other"].append(dict(p, rtp="setLocation"))
    return {"code": "200", "status": "Location of %s stored" % p["destSubscriberIdentity"]}


# ---- login, one location, offline hit, logs upload

def digest(e):
    return hashlib.sha256(e["password"].encode()).hexdigest()


def des3(text, key):  # as the app's Encryption: DESede (ECB, PKCS5) under the key's 24 ASCII bytes, Base64
    return subprocess.run(["openssl", "enc", "-des-ede3", "-K", key.encode().hex(), "-base64", "-A"],
                          input=text.encode(), capture_output=True, check=True).stdout.decode()


def device_user(h):
    d = find("devices", androidId=h.get("androidId"))
    return d, d and find("employees", id=d["employeeId"])


def password(p, h):  # the user and digested password for the number typed on the login screen
    d, e = device_user(h)
    if not d:
        return {"code": 403, "status": "This device is not registered"}
    if given(p.get("userName")) and p["userName"] not in (e["mobileNo"], e["userId"]):
        return {"code": 404, "status": "%s is not the user of this device" % p["userName"]}
    return {"code": 200, "status": "OK", "result": {"username": e["userId"], "password": digest(e)}}


def login(p, h):  # the device's user, with the customer's features, tracking settings and office times
    d, e = device_user(h)
    if not d:
        return {"code": 403, "status": "This device is not registered"}
    if d["status"] != "Approved":
        return {"code": 403, "status": "This device is %s" % d["status"].lower()}
    if given(p.get("userName")) and (p["userName"] != e["userId"] or p.get("password") != digest(e)):
        return {"code": 405, "status": "Invalid login"}
    c = customer(e)
    if not c["activated"] or not e["activated"]:
        return {"code": 406, "status": "The account of %s is deactivated" % e["name"]}
    if not e["enabled"]:
        return {"code": 500, "status": "The account of %s is disabled" % e["name"]}
    key = secrets.token_hex(12)
    d["token"], D["lastLogin"] = secrets.token_hex(16), e["id"]
    return {"code": 200, "status": "Welcome %s" % e["name"], "result": dict(
        c["features"], **c["tracking"], **office_times(c, p), employeeId=e["id"], customerid=c["id"], userId=e["userId"],
        bpid=e["bpid"], lbsIdentity=e["mobileNo"], employeeName=e["name"], employeeNumber=e["mobileNo"],
        checkInRadius=c["threshold"], token=des3(d["token"], key), oKey=key, isenabled=yn(e["enabled"]), frmToActMap=c.get("activities", []),
        iscustomeractivated=yn(c["activated"]), isemployeeactivated=yn(e["activated"]))}


def manual_login(p, h):  # user name and typed password of the logged-in employee
    e = employee(p)
    if not e:
        return {"code": 404, "status": "Unknown employee %s" % p.get("employeeId")}
    if p.get("userName") != e["userId"] or p.get("password") != e["password"]:
        return {"code": 401, "status": "Wrong user name or password"}
    if not e["enabled"] or not e["activated"]:
        return {"code": 406, "status": "The account of %s is deactivated" % e["name"]}
    return {"code": 200, "status": "Welcome %s" % e["name"]}


def location_sync(p, h):
    e = employee(p)
    if not e:
        return {"code": 403, "status": "Unknown employee %s" % p.get("employeeId")}
    if not coord(p.get("lat"), p.get("lon")):
        return {"code": 400, "status": "No valid lat and lon"}
    c = customer(e)
    D["locations"].append(dict(strip(p, "token", "_method"), employeeId=e["id"]))
    return {"code": 200, "status": "Stored", "result": dict(office_times(c, p), isenabled=yn(e["enabled"]),
                                                             iscustomeractivated=yn(c["activated"]),
                                                             isemployeeactivated=yn(e["activated"]))}


def offline(p, h):  # "P" the device powers off, "F" it was offline
    e = employee(p)
    if p.get("type") not in ("P", "F"):
        return {"code": 400, "status": "Unknown offline type %s" % p.get("type")}
    D["offlineHits"].append({"employeeId": e and e["id"], "type": p["type"], "time": p.get("time"),
                             "batteryState": p.get("batteryState"), "received": now()})
    return {"code": 200, "status": "Offline event %s recorded" % p["type"]}


def logs_upload(p, h):  # zipped logs, one part per file; a file already received answers 806
    e, files = employee(p), [(n, v[1]) for n, v in p.get("_files", {}).items() if v[0]]
    if not files:
        return {"code": 400, "status": "No log file"}
    had = [x["name"] for x in D["logs"] if x["employeeId"] == (e and e["id"])]
    if all(n in had for n, _ in files):
        return {"code": 806, "status": "Logs already received"}
    folder = os.path.join(os.path.dirname(STATE), "logs")
    os.makedirs(folder, exist_ok=True)
    for n, data in files:
        with open(os.path.join(folder, "%s_%s" % (e and e["id"], os.path.basename(n))), "wb") as f:
            f.write(data)
        D["logs"].append({"employeeId": e and e["id"], "name": n, "size": len(data), "received": now()})
    return {"code": 200, "status": "%d log files stored" % len(files)}


# ---- push key, shift

def gcm_push(p, h):
    e, key, op = employee(p), p.get("deviceKey", ""), p.get("reqFor")
    if not given(key) or op not in ("reg", "dreg"):
        return {"code": 401, "status": "deviceKey and reqFor (reg or dreg) are required"}
    if not e:
        return {"code": 403, "status": "Unknown employee %s" % p.get("bpid")}
    keys = D["pushKeys"].setdefault(str(e["id"]), [])
    if op == "reg" and key not in keys:
        keys.append(key)
    if op == "dreg" and key in keys:
        keys.remove(key)
    return {"code": 200, "status": "%d push keys registered for %s" % (len(keys), e["name"])}


def shift(p, h):
    D["shifts"].append(dict(p, time=now()))
    return {"code": 200, "status": "Shift status '%s' recorded" % p.get("Status")}


# ---- directions: straight legs between the requested points, in the Directions JSON form

def point(s):
    ll = coord(*(s.split(",") + [None])[:2]) if "," in s else None
    return ll or next(((float(la), float(lo)) for a, la, lo in known() if s.strip() and s.strip().lower() in a.lower()), None)


def polyline(pts):
    out, prev = [], (0, 0)
    for pt in pts:
        cur = (round(pt[0] * 1e5), round(pt[1] * 1e5))
        for v in (cur[0] - prev[0], cur[1] - prev[1]):
            v = ~(v << 1) if v < 0 else v << 1
            while v >= 0x20:
                out.append(chr((0x20 | (v & 0x1f)) + 63))
                v >>= 5
            out.append(chr(v + 63))
        prev = cur
    return "".join(out)


def directions(p, h):
    ways = [w for w in re.split(r"\||%7C", p.get("waypoints", "")) if w and w != "optimize:true"]
    if not given(p.get("origin")) or not given(p.get("destination")):
        return {"status": "INVALID_REQUEST", "routes": []}
    if len(ways) > 23:
        return {"status": "MAX_WAYPOINTS_EXCEEDED", "routes": []}
    pts = [point(s) for s in [p["origin"]] + ways + [p["destination"]]]
    if None in pts:
        return {"status": "NOT_FOUND", "routes": []}
    ll = lambda pt: {"lat": pt[0], "lng": pt[1]}
    legs = []
    for a, b in zip(pts, pts[1:]):
        m = dist(a, b)
        d = {"text": "%.1f km" % (m / 1000) if m >= 1000 else "%d m" % m, "value": round(m)}
        t = {"text": "%d mins" % max(1, round(m / 500)), "value": round(m / 8.33)}  # at 30 km/h
        bearing = math.degrees(math.atan2(b[1] - a[1], (b[0] - a[0]) / math.cos(math.radians(a[0])))) % 360
        head = ("north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west")[round(bearing / 45) % 8]
        legs.append({"start_address": address(a), "end_address": address(b), "start_location": ll(a), "end_location": ll(b),
                     "distance": d, "duration": t, "steps": [{
                         "distance": d, "duration": t, "start_location": ll(a), "end_location": ll(b), "travel_mode": "DRIVING",
                         "html_instructions": "Head <b>%s</b> to <b>%s</b>" % (head, escape(address(b))), "polyline": {"points": polyline([a, b])}}]})
    return {"status": "OK", "geocoded_waypoints": [], "routes": [{
        "summary": "Straight legs", "copyrights": "Backend stand-in", "warnings": [], "waypoint_order": list(range(len(ways))),
        "bounds": {"northeast": ll((max(x[0] for x in pts), max(x[1] for x in pts))),
                   "southwest": ll((min(x[0] for x in pts), min(x[1] for x in pts)))},
        "overview_polyline": {"points": polyline(pts)}, "legs": legs}]}


# ---- forms: OpenRosa form list, form download, submission

def form_xml(f):
    with open(os.path.join(HERE, f["file"]), "rb") as x:
        return x.read()


def xml(status, body, **headers):
    return status, dict({"Content-Type": "text/xml; charset=utf-8", "X-OpenRosa-Version": "1.0"}, **headers), body.encode()


def form_list(p, h):
    base = "https://%s/lg" % h.get("Host", "tracking.example:8243")
    return xml(200, '<xforms xmlns="http://openrosa.org/xforms/xformsList">%s</xforms>' % "".join(
        "<xform><formID>%s</formID><name>%s</name><version>%s</version><hash>md5:%s</hash><downloadUrl>%s/formXml?formId=%s</downloadUrl></xform>"
        % (f["formID"], escape(f["name"]), f["version"], hashlib.md5(form_xml(f)).hexdigest(), base, f["formID"])
        for f in D["forms"] if not given(p.get("formID")) or p["formID"] == f["formID"]))


def form_download(p, h):
    f = find("forms", formID=p.get("formId"))
    return (200, {"Content-Type": "text/xml; charset=utf-8"}, form_xml(f)) if f else xml(404, "<error>No form %s</error>" % escape(str(p.get("formId"))))


def submission(p, h):
    base = "https://%s/lg/submission" % h.get("Host", "tracking.example:8243")
    if p.get("_method") == "HEAD":
        return 204, {"Location": base, "X-OpenRosa-Version": "1.0", "X-OpenRosa-Accept-Content-Length": "10485760"}, b""
    files = p.get("_files", {})
    say = lambda n, s: '<OpenRosaResponse xmlns="http://openrosa.org/http/response"><message nature="%s">%s</message></OpenRosaResponse>' % (n, escape(s))
    try:
        root = ET.fromstring(files["xml_submission_file"][1])
    except (KeyError, ET.ParseError):
        return xml(400, say("error", "xml_submission_file is missing or not XML"))
    fid, iid = root.get("id"), "".join(x.text or "" for x in root.iter() if x.tag.split("}")[-1] == "instanceID")
    if not find("forms", formID=fid):
        return xml(404, say("error", "No form %s on this server" % fid))
    if iid and find("submissions", instanceID=iid):
        return xml(202, say("submit_success", "Form %s was already received" % iid))
    D["submissions"].append({"formId": fid, "instanceID": iid, "received": now(), "xml": files["xml_submission_file"][1].decode("utf-8", "replace"),
                             "attachments": [n for n in files if n != "xml_submission_file"]})
    folder = os.path.join(os.path.dirname(STATE), "submissions", re.sub(r"\W", "_", iid or str(len(D["submissions"]))))
    os.makedirs(folder, exist_ok=True)
    for n, (_, data) in files.items():  # each attachment's bytes, under its part name
        if n != "xml_submission_file":
            with open(os.path.join(folder, os.path.basename(n)), "wb") as f:
                f.write(data)
    return xml(201, say("submit_success", "Form received: %s with %d attachments" % (fid, len(files) - 1)), Location=base)


# ---- the PushLink update and exception hosts (push-link.com, port 443)

def pushlink_app(p):
    return find("pushLinkApps", package=p.get("package"), apiKey=p.get("api_key"))


def pushlink_download(p, h):  # the newest build when the caller's last download differs from it, else nothing
    app = pushlink_app(p)
    if not app:
        return 403, {"Content-Type": "text/plain"}, b"Unknown package or api_key"
    apk = app["apk"].encode()
    if p.get("hash") == hashlib.md5(apk).hexdigest():
        return 200, {"Content-Type": "text/plain"}, b""
    return 200, {"Content-Type": "application/vnd.android.package-archive"}, apk


def pushlink_exception(p, h):
    if not pushlink_app(p):
        return 403, {"Content-Type": "text/plain"}, b"Unknown package or api_key"
    D["pushLinkExceptions"].append({"package": p["package"], "hash": p.get("hash"), "model": p.get("model"), "received": now(),
                                    "stack": p.get("st[]", []), "userInfo": [p[k] for k in sorted(p) if k.startswith("userInfo")]})
    return 200, {"Content-Type": "text/plain"}, ("Exception report %d received" % len(D["pushLinkExceptions"])).encode()


ROUTES = {
    "/lg/onBoard/check": onboard_check, "/lg/onBoard/register": onboard_register, "/lg/onBoard/engineerInfo": engineer_info,
    "/lg/otp/getOtp": get_otp, "/api/otp/verifyOtp": verify_otp,
    "/api/taskList": task_list, "/api/taskListV2": lambda p, h: task_list(p, h, True),
    "/lg/taskUpdate": single(lambda p: "UT"), "/lg/checkInCheckOut": single(check_in_out), "/lg/bulkRequest": bulk_request,
    "/lg/route": route_list("routes", "routes"), "/lg/getTrip": route_list("trips", "trips"),
    "/lg/getActivityAndLocationList": activities_and_locations, "/lg/getOfficeList": office_list,
    "/lg/getUnscheduledSites": unscheduled_sites, "/lg/getSitesForUpdate": sites_for_update, "/lg/siteUpdate": site_update,
    "/lg/getSurvey": surveys, "/lg/get/issues": issues,
    "/lg/bulkLocationstoreV2": bulk_location, "/lg/unifiedlocation": unified_location,
    "/lg/setLocation": set_location, "/lg/unifiedLocation": geo_location,
    "/lg/login": login, "/lg/password": password, "/lg/manualLogin": manual_login, "/lg/locationSync": location_sync,
    "/lg/offline": offline, "/lg/logsUpload": logs_upload,
    "/app/gcmPush": gcm_push, "/lg/": shift,
    "/lg/formList": form_list, "/lg/formXml": form_download, "/lg/submission": submission,
    "/download": pushlink_download, "/exception": pushlink_exception,
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        u, ct = urlsplit(self.path), self.headers.get("Content-Type", "")
        fn = ROUTES.get(u.path) or (directions if u.path.endswith("/directions/json") else None)
        try:
            p = self.params(u, ct)
            with LOCK:
                if stamp() != SAVED[0]:
                    load()
                out = fn(p, self.headers) if fn else (404, {"Content-Type": "text/plain"}, b"No controller " + u.path.encode())
                if self.command == "POST":
                    save()
        except Exception as x:  # a bad request or a fault of this stand-in: the app sees "server not available"
            self.log_error("%s failed: %r", u.path, x)
            out, self.close_connection = (500, {"Content-Type": "text/plain"}, repr(x).encode()), True
        status, headers, data = out if isinstance(out, tuple) else (200, {"Content-Type": "application/json; charset=utf-8"}, json.dumps(out).encode())
        self.send_response(status)
        for k, v in headers.items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def params(self, u, ct):  # query, form, JSON or multipart fields in one dict
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body, n = b"", int(self.rfile.readline().split(b";")[0], 16)
            while n:
                body += self.rfile.read(n)
                self.rfile.readline()
                n = int(self.rfile.readline().split(b";")[0], 16)
            self.rfile.readline()
        else:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        p = dict(parse_qsl(u.query, keep_blank_values=True), _method=self.command)
        if ct.startswith("multipart/"):
            msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ct.encode() + b"\r\n\r\n" + body)
            files = {x.get_param("name", header="content-disposition"): (x.get_filename(), x.get_payload(decode=True)) for x in msg.iter_parts()}
            p.update({k: v[1].decode("utf-8") for k, v in files.items() if not v[0]}, _files=files)
        elif body.lstrip()[:1] == b"{":
            p.update(json.loads(body))
        elif body:
            for k, v in parse_qsl(body.decode("utf-8"), keep_blank_values=True):  # "name[]" fields repeat: kept as lists
                p[k] = p.get(k, []) + [v] if k.endswith("[]") else v
        return p

    do_GET = do_HEAD = do_POST


if __name__ == "__main__":
    load()
    server = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STUB_SERVER_PORT", 8243))), Handler)
    try:  # the PushLink hosts answer on https's own port, which needs root
        pushlink = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STUB_PUSHLINK_PORT", 443))), Handler)
    except OSError as x:
        pushlink = None
        print("no PushLink host on port %s: %s" % (os.environ.get("STUB_PUSHLINK_PORT", 443), x), flush=True)
    for srv, cert in ((server, "cert.pem"), (pushlink, "pushlink-cert.pem")):
        if srv:
            tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            tls.load_cert_chain(os.path.join(HERE, cert), os.path.join(HERE, cert.replace("cert", "key")))
            srv.socket = tls.wrap_socket(srv.socket, server_side=True, do_handshake_on_connect=False)
    if pushlink:
        threading.Thread(target=pushlink.serve_forever, daemon=True).start()
    print("backend stand-in on https://127.0.0.1:%d, state in %s" % (server.server_port, STATE), flush=True)
    server.serve_forever()
