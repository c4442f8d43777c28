#!/usr/bin/env python3
"""Stand-in for the school's web server, the back end behind R.string.base_url.

Answers every endpoint of API/ApiService.java under /api/, serves files under /storage/ (seed
files from stubs/storage/, uploads from a temporary folder), invoices at /invoice/<id>?app=true
and the result print pages named by api/all_admission_for_result. Its data is loaded from
school_data.json beside this script and kept in memory, so a fresh start gives the fresh seed.

Start:  python3 stubs/school_server.py   (127.0.0.1, port from SCHOOL_SERVER_PORT, default 8000)
Python 3.11 standard library only.
"""
import datetime as dt
import email.parser
import email.policy
import html
import json
import mimetypes
import os
import re
import secrets
import shutil
import signal
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEED_STORAGE = os.path.join(HERE, "storage")
UPLOADS = tempfile.mkdtemp(prefix="school_uploads_")
STORE_LOCK = threading.Lock()
DAYS = ["Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"]
MONTHS = ["January", "February", "March", "April", "May", "June", "July", "August",
          "September", "October", "November", "December"]
MARKS = {"P": "present", "A": "absence", "L": "late"}
EXAMS = {1: "First Terminal", 2: "Second Terminal", 3: "Final"}
HIFZ_FIELDS = ["sabak_para", "sabak_page", "sat_sabak_para", "sat_sabak_page", "sat_sabak_lokma",
               "amukhta_para", "amukhta_page", "amukhta_lokma", "daily_yead_para",
               "tilawat_in_namaz_para", "tilawat_in_namaz_page",
               "monthly_plan_sabaki_khatomi_para", "monthly_plan_sabaki_khatomi_page"]
NAZERA_FIELDS = ["shokal_para_sura", "shokal_page_ayat", "shokal_lokma", "dupur_para_sura",
                 "dupur_page_ayat", "dupur_lokma", "rat_para_sura", "rat_page_ayat", "rat_lokma",
                 "total_page_ayat", "weekly_lesson_plan"]
NAZERA_MONTHLY_FIELDS = ["total_new_sabak_read", "total_lokma", "total_revision", "plan_done",
                         "total_working_day", "total_present_day", "total_absence",
                         "monthly_exam_result", "teacher_comment"]
# Report keys the app reads (StudentReportDataModel) <- keys the teacher's form posts.
REPORT_KEYS = {"islamiat": "islamiat", "arabic": "arbi", "bangla": "bangla", "english": "english",
               "math": "gonit", "attentiveness": "monojogita", "mutual_communication": "pjogajog",
               "manners": "adob", "cleanliness": "pp", "home_work": "home_work",
               "rate_of_improvement": "patthayoner_har", "plan": "porikolpona",
               "teacher_advice": "sikkhoker_poramorsho", "parental_advice": "ovibaboker_poramorsho"}


class ApiError(Exception):
    """An error reply: HTTP status plus JSON body."""

    def __init__(self, code, message, **extra):
        super().__init__(message)
        self.code, self.body = code, dict(message=message, **extra)


def days_from_today(n):
    return dt.date.today() + dt.timedelta(days=n)


def month_start(d, shift=0):
    y, m = divmod(d.year * 12 + d.month - 1 + shift, 12)
    return dt.date(y, m + 1, 1)


def parse_date(text):
    """yyyy-MM-dd in Latin digits, also unpadded (the diary form sends 2024-3-7); None when not a date."""
    m = re.fullmatch(r"\s*(\d{4})-(\d{1,2})-(\d{1,2})\s*", text or "", re.ASCII)
    try:
        return dt.date(*map(int, m.groups())) if m else None
    except ValueError:
        return None


def parse_month(text):
    m = re.fullmatch(r"(\d{4})-(\d{1,2})", text or "", re.ASCII)
    if not m or not 1 <= int(m.group(2)) <= 12:
        raise ApiError(422, "The month must look like yyyy-MM.")
    return dt.date(int(m.group(1)), int(m.group(2)), 1)


def need_date(text, key="date"):
    d = parse_date(text)
    if d is None:
        raise ApiError(422, f"The {key} must look like yyyy-MM-dd.")
    return d.isoformat()


def as_int(value, key):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise ApiError(422, f"The {key} must be a number.")


class Store:
    """All school data, loaded from the seed; dates in the seed are counted from today."""

    def __init__(self, seed):
        today = dt.date.today()
        self.weekly_holiday = seed["weekly_holiday"]
        self.public_days = set(seed["public_holiday_days"])
        self.sessions, self.classes = seed["sessions"], seed["classes"]
        self.sections, self.subjects = seed["sections"], seed["subjects"]
        self.users = {u["id"]: u for u in seed["users"]}
        self.admissions = seed["admissions"]
        self.tokens, self.otps = {}, {}
        self.notices = [dict(n, created_at=f"{days_from_today(-n['days_ago'])}T{n['time']}Z")
                        for n in seed["notices"]]
        self.payments = [dict(p, date=days_from_today(-p["days_ago"]).isoformat()) for p in seed["payments"]]
        self.dues = [dict(d, month=month_start(today, d["month_offset"]).strftime("%Y-%m")) for d in seed["dues"]]
        self.results = seed["results"]
        self.reports = [dict(r, id=i + 1, month=days_from_today(-r["days_ago"]).isoformat())
                        for i, r in enumerate(seed["reports"])]
        self.complaints = [dict(c, date=f"{d.day}-{d.month}-{d.year}")
                           for c in seed["complaints"] for d in [days_from_today(-c["days_ago"])]]
        self.next_id = 100
        self.hifz, self.nazera = {}, {}
        for name, store in (("hifz", self.hifz), ("nazera", self.nazera)):
            for r in seed[name]:
                date = days_from_today(-r["days_ago"]).isoformat()
                store[(r["user_id"], date)] = dict(r, id=self.new_id(), date=date)
        self.nazera_monthly = {(r["user_id"], m): dict(r, month=m) for r in seed["nazera_monthly"]
                               for m in [month_start(today, r["month_offset"]).strftime("%Y-%m")]}
        self.sobina = {}
        self.diary = [dict(e, id=i + 1, date=days_from_today(-e["days_ago"]).isoformat())
                      for i, e in enumerate(seed["diary"])]
        # Attendance marks, (user id, yyyy-MM-dd) -> {"morning": .., "evening": ..}; the seed's
        # patterns are laid over the school days of last month and this month before today.
        self.marks = {}
        for uid, pattern in seed["attendance_patterns"].items():
            d, n = month_start(today, -1), 0
            while d < today:
                if not self.holiday(d):
                    self.marks[(int(uid), d.isoformat())] = {
                        part: MARKS[pattern[part][n % len(pattern[part])]] for part in ("morning", "evening")}
                    n += 1
                d += dt.timedelta(days=1)

    def new_id(self):
        self.next_id += 1
        return self.next_id

    def holiday(self, d):
        """The school calendar: public holidays on fixed days of every month, one weekly day off."""
        if d.day in self.public_days:
            return "Public Holiday"
        return "Weekly Holiday" if DAYS[d.weekday()] == self.weekly_holiday else None

    def find(self, rows, **match):
        return next((r for r in rows if all(r.get(k) == v for k, v in match.items())), None)

    def admission(self, uid):
        """The student's admission in the newest session."""
        rows = [a for a in self.admissions if a["user_id"] == uid]
        return max(rows, key=lambda a: a["session_id"]) if rows else None

    def name_of(self, rows, rid, key):
        row = self.find(rows, id=rid)
        return row[key] if row else None

    def student(self, uid):
        u = self.users.get(uid)
        if not u or u["role_id"] != 6:
            raise ApiError(422, "The selected user is not a student.")
        return u

    # ---- views: the JSON shapes the app's models read ----
    def profile(self, u):
        keep = ["id", "name", "username", "email", "phone", "profile_picture", "role_id", "designation"]
        users = {k: u.get(k) for k in keep}
        details = admission = None
        if "details" in u:
            details = dict(u["details"], id=u["id"], user_id=str(u["id"]))
        adm = self.admission(u["id"])
        if adm:
            admission = {"class_id": adm["class_id"], "section_id": adm["section_id"],
                         "class_name": self.name_of(self.classes, adm["class_id"], "class_name"),
                         "section_name": self.name_of(self.sections, adm["section_id"], "section_name")}
        return {"usersData": users, "userDetailsData": details, "admissionData": admission}

    def attendance_rows(self, uid, first):
        rows, d = [], first
        if first > month_start(dt.date.today()):
            return rows  # the calendar of months to come is not out yet
        while d.month == first.month:
            mark = self.marks.get((uid, d.isoformat()))
            kind = self.holiday(d)
            if mark or kind:
                rows.append({"day": DAYS[d.weekday()], "date": d.isoformat(),
                             "attendance_morning": (mark or {}).get("morning", kind or ""),
                             "attendance_evening": (mark or {}).get("evening", kind or "")})
            d += dt.timedelta(days=1)
        return rows

    def attendance(self, uid, first):
        rows = self.attendance_rows(uid, first)
        reply = {"data": rows}
        for part in ("morning", "evening"):
            for word in ("present", "absence", "late"):
                reply[f"total_{part}_{word}"] = sum(r[f"attendance_{part}"] == word for r in rows)
        return reply

    def dinlipi(self, record, fields):
        adm = self.admission(record["user_id"])
        view = {"id": record["id"], "admission_id": str(adm["id"]) if adm else None,
                "user_id": str(record["user_id"]), "date": record["date"],
                "teacher": self.users[record["teacher_id"]]["name"]}
        view.update({k: record.get(k) for k in fields})
        return view

    def report(self, r):
        u, adm = self.users[r["user_id"]], self.admission(r["user_id"])
        d = parse_date(r["month"])
        rows = self.attendance_rows(r["user_id"], d.replace(day=1))
        count = lambda word: str(sum((x["attendance_morning"] == word) + (x["attendance_evening"] == word) for x in rows))
        section = self.name_of(self.sections, adm["section_id"], "section_name") if adm else None
        gender = u.get("details", {}).get("gender")
        view = {"id": r["id"], "student_name": u["name"], "mobile_no": u.get("phone"),
                "teacher_name": self.users[r["teacher_id"]]["name"],
                "class_name": self.name_of(self.classes, adm["class_id"], "class_name") if adm else None,
                "section_with_gender": f"{section} ({gender})" if section and gender else section,
                "month": f"{MONTHS[d.month - 1]} {d.year}", "date": d.isoformat(), "time": r.get("time"),
                "id_no": u.get("details", {}).get("reg_id"), "total_class": r.get("total_class"),
                "total_present": count("present"), "total_absence": count("absence"),
                "total_let_present": count("late"), "comment": r.get("comment")}
        for key, posted in REPORT_KEYS.items():
            value, pct = r.get(posted) or "", r.get(posted + "_percentage") or ""
            view[key] = f"{value} ({pct}%)" if pct else value
        return view

    def diary_view(self, e):
        adm = self.find(self.admissions, id=e.get("admission_id")) if e.get("admission_id") else None
        return {"id": e["id"], "date": e["date"],
                "subject_name": self.name_of(self.subjects, e.get("subject_id"), "subject_name"),
                "comment_type": e["comment_type"], "comment": e["comment"],
                "teacher_name": self.users[e["teacher_id"]]["name"],
                "class_name": self.name_of(self.classes, e["class_id"], "class_name"),
                "section_name": self.name_of(self.sections, e["section_id"], "section_name"),
                "student_name": self.users[adm["user_id"]]["name"] if adm else None}

    def marks_of(self, adm_id, exam_id):
        row = self.find(self.results, admission_id=adm_id, exam_id=exam_id)
        return {int(k): v for k, v in row["marks"].items()} if row else {}


# ---- API endpoints: fn(store, request, user) -> reply object ----
def login(s, rq, user):
    u = next((u for u in s.users.values() if u["username"] == rq.body.get("username")), None)
    if not u or u["password"] != rq.body.get("password"):
        raise ApiError(401, "Invalid username or password.")
    token = secrets.token_hex(20)
    s.tokens[token] = u["id"]
    return {"token": token, "role_id": u["role_id"]}


def logout(s, rq, user):
    s.tokens.pop(rq.token, None)
    return {"message": "Logged out."}


def otp_send(s, rq, user):
    name = rq.arg("username")
    u = next((u for u in s.users.values() if u["username"] == name), None)
    if not u:
        raise ApiError(422, "The selected username is invalid.", errors={"username": ["Unknown user."]})
    sid, otp = secrets.token_hex(16), f"{secrets.randbelow(10 ** 6):06d}"
    s.otps[sid] = (u["id"], otp)
    print(f"OTP for {name}: {otp}", flush=True)
    rq.headers_out.append(("Set-Cookie", f"school_session={sid}; Path=/; HttpOnly"))
    return {"message": "OTP sent."}


def change_password(s, rq, user):
    # The app sends back the Set-Cookie value as it got it, attributes included.
    cookies = dict(p.strip().partition("=")[::2] for p in (rq.header("Cookie") or "").split(";"))
    entry = s.otps.get(cookies.get("school_session"))
    if not entry:
        raise ApiError(419, "Session expired. Please try again.")
    if str(rq.body.get("otp", "")).strip() != entry[1]:
        return {"otpNotMatch": "OTP does not match."}
    password = str(rq.body.get("password") or "")
    if not password:
        raise ApiError(422, "The password field is required.")
    s.users[entry[0]]["password"] = password
    del s.otps[cookies["school_session"]]
    for t in [t for t, uid in s.tokens.items() if uid == entry[0]]:
        del s.tokens[t]
    return {"message": "Password changed successfully."}


def user_profile(s, rq, user):
    return {"data": s.profile(user)}


def profile_update(s, rq, user):
    saved = {}
    for part, folder, holder in (("profile_picture", "student", user),
                                 ("guardians_profile_picture", "guardian", user.setdefault("details", {}))):
        filename, content = rq.files.get(part, (None, None))
        if not content:
            continue
        ext = re.sub("[^a-z0-9]", "", os.path.splitext(filename or "")[1].lower())[:5] or "jpg"
        rel = f"{folder}/{user['username']}_{secrets.token_hex(4)}.{ext}"
        os.makedirs(os.path.join(UPLOADS, folder), exist_ok=True)
        with open(os.path.join(UPLOADS, rel), "wb") as f:
            f.write(content)
        holder[part] = saved[part] = rel
    if not saved:
        raise ApiError(422, "No picture was sent.")
    return dict(message="Profile updated.", **saved)


def notice_list(s, rq, user):
    notices = sorted(s.notices, key=lambda n: n["created_at"], reverse=True)
    if rq.arg("take"):
        notices = notices[:as_int(rq.arg("take"), "take")]
    keep = ("id", "title", "description", "file", "created_at")
    return {"data": {"notice_boards": [{k: n[k] for k in keep} for n in notices]}}


def monthly_attendance(s, rq, user):
    return s.attendance(user["id"], parse_month(rq.arg("month")))


def complains(s, rq, user):
    keep = ("id", "type", "subject", "date", "complain_for", "details", "feedback", "status")
    rows = [c for c in s.complaints if c["user_id"] == user["id"]]
    return {"data": [{k: c.get(k) for k in keep} for c in reversed(rows)]}


def complain_store(s, rq, user):
    b = rq.body
    if not all(str(b.get(k) or "").strip() for k in ("type", "subject", "details")):
        raise ApiError(422, "Type, subject and details are required.")
    s.complaints.append({"id": s.new_id(), "user_id": user["id"], "type": b["type"], "subject": b["subject"],
                         "date": b.get("date") or "", "complain_for": b.get("complain_for") or "",
                         "details": b["details"], "feedback": None, "status": "Pending"})
    return {"message": "Complain submitted successfully."}


def dinlipi_report(kind):
    def handler(s, rq, user):
        date = need_date(rq.arg("date"))
        record = getattr(s, kind).get((user["id"], date))
        if not record:
            raise ApiError(404, "No data found for this date.")
        view = s.dinlipi(record, HIFZ_FIELDS if kind == "hifz" else NAZERA_FIELDS)
        monthly = (s.sobina if kind == "hifz" else s.nazera_monthly).get((user["id"], date[:7]))
        view["monthly_sobina" if kind == "hifz" else "monthly_info"] = (
            {k: v for k, v in monthly.items() if k not in ("user_id", "teacher_id", "month_offset")} if monthly else None)
        return {"data": view}
    return handler


def dinlipi_entry(kind):
    def handler(s, rq, user):
        uid = as_int(rq.body.get("user_id"), "user_id")
        s.student(uid)
        date = need_date(rq.body.get("date"))
        fields = HIFZ_FIELDS if kind == "hifz" else NAZERA_FIELDS
        record = {k: rq.body.get(k) for k in fields}
        record.update(id=s.new_id(), user_id=uid, date=date, teacher_id=user["id"])
        getattr(s, kind)[(uid, date)] = record
        return {"message": "Saved.", "id": record["id"]}
    return handler


def monthly_entry(kind):
    def handler(s, rq, user):
        uid = as_int(rq.body.get("user_id"), "user_id")
        s.student(uid)
        month = need_date(rq.body.get("date"))[:7]
        if kind == "nazera":
            record = {k: rq.body.get(k) for k in NAZERA_MONTHLY_FIELDS}
        else:
            record = {k: v for k, v in rq.body.items() if k not in ("user_id", "date")}
        record.update(user_id=uid, teacher_id=user["id"], month=month)
        (s.nazera_monthly if kind == "nazera" else s.sobina)[(uid, month)] = record
        return {"message": "Saved."}
    return handler


def session_class_section_subject(s, rq, user):
    return {"sessions": s.sessions, "classes": s.classes, "sections": s.sections, "subjects": s.subjects}


def get_student(s, rq, user):
    want = {k: as_int(rq.arg(k), k) for k in ("session_id", "class_id", "section_id")}
    rows = [a for a in s.admissions if all(a[k] == v for k, v in want.items())]
    return {"data": [{"admission_id": a["id"], "student_name": s.users[a["user_id"]]["name"],
                      "user_id": a["user_id"]} for a in rows]}


def attendance_entry(s, rq, user):
    b = rq.body
    date = need_date(b.get("date"))
    uids = [as_int(x, "user_id") for x in str(b.get("user_id") or "").split(",") if x.strip()]
    values = [x.strip() for x in str(b.get("attendance") or "").split(",") if x.strip()]
    if not uids or len(uids) != len(values):
        raise ApiError(422, "user_id and attendance must list the same number of students.")
    when = str(b.get("attendance_time") or "").lower()
    part = "evening" if any(w in when for w in ("even", "after", "night", "বিকাল", "রাত")) else "morning"
    for uid, value in zip(uids, values):
        s.student(uid)
        s.marks.setdefault((uid, date), {})[part] = value
    return {"message": f"{part.title()} attendance saved for {len(uids)} students."}


def student_reports(s, rq, user):
    rows = [r for r in s.reports if r["user_id"] == user["id"]]
    return {"data": [s.report(r) for r in sorted(rows, key=lambda r: r["month"], reverse=True)]}


def report_entry(s, rq, user):
    uid = as_int(rq.body.get("user_id"), "user_id")
    s.student(uid)
    record = dict(rq.body, user_id=uid, teacher_id=user["id"], id=s.new_id(),
                  month=need_date(rq.body.get("month"), "month"))
    s.reports.append(record)
    return {"message": "Report saved.", "id": record["id"]}


def show_diary(s, rq, user):
    date, adm = need_date(rq.arg("date")), s.admission(user["id"])
    def mine(e):
        if e.get("admission_id"):
            return e["admission_id"] == adm["id"]
        return (e["session_id"], e["class_id"], e["section_id"]) == (adm["session_id"], adm["class_id"], adm["section_id"])
    return {"data": [s.diary_view(e) for e in s.diary if adm and e["date"] == date and mine(e)]}


def store_diary(s, rq, user):
    b = rq.body
    e = {k: as_int(b.get(k), k) for k in ("session_id", "class_id", "section_id")}
    if not s.find(s.sections, id=e["section_id"], session_id=e["session_id"], class_id=e["class_id"]):
        raise ApiError(422, "Unknown session, class or section.")
    if not str(b.get("comment") or "").strip():
        raise ApiError(422, "The comment field is required.")
    for k in ("admission_id", "subject_id"):
        if b.get(k):
            e[k] = as_int(b[k], k)
    e.update(id=s.new_id(), teacher_id=user["id"], date=need_date(b.get("date")),
             comment_type=b.get("comment_type") or "", comment=b["comment"])
    s.diary.append(e)
    return {"success": True, "message": "Diary saved.", "data": s.diary_view(e)}


def upcoming_payment(s, rq, user):
    month = parse_month(rq.arg("month")).strftime("%Y-%m")
    rows = [{"id": d["id"], "payment_category": d["payment_category"], "amount": d["amount"]}
            for d in s.dues if d["user_id"] == user["id"] and d["month"] == month]
    return {"data": rows, "total_amount": sum(r["amount"] for r in rows)}


def payment_list(s, rq, user):
    rows = sorted((p for p in s.payments if p["user_id"] == user["id"]), key=lambda p: p["date"], reverse=True)
    return {"data": [{"id": p["id"], "date": p["date"], "total_amount": sum(l["amount"] for l in p["lines"])}
                     for p in rows]}


def payment_details(s, rq, user):
    p = s.find(s.payments, id=as_int(rq.arg("invoice_id"), "invoice_id"), user_id=user["id"])
    if not p:
        raise ApiError(404, "No such invoice.")
    return {"data": p["lines"], "total_amount": sum(l["amount"] for l in p["lines"])}


def results(s, rq, user):
    base = f"http://{rq.header('Host') or rq.server_host}/result"
    rows = sorted((a for a in s.admissions if a["user_id"] == user["id"]), key=lambda a: a["session_id"], reverse=True)
    return {"data": [{"session_name": s.name_of(s.sessions, a["session_id"], "session_name"),
                      "class_name": s.name_of(s.classes, a["class_id"], "class_name"),
                      "student_id": a["user_id"], "session_id": a["session_id"],
                      "arabic_class_id": a["class_id"], "section_id": a["section_id"]} for a in rows],
            "result_print_url": {
                "exam_wise_result_url": base + "/exam/your_student_id/your_session_id/your_class_id/your_exam_id",
                "annual_result_url": base + "/annual/your_student_id/your_session_id/your_class_id/your_section_id"}}


# name -> (method, role needed: None = no token, 0 = any signed-in user, 5 teacher, 6 student, fn)
API = {
    "login": ("POST", None, login), "otp_send": ("GET", None, otp_send),
    "change/auth/password": ("POST", None, change_password),
    "logout": ("POST", 0, logout), "user_profile": ("GET", 0, user_profile),
    "notice_list": ("GET", 0, notice_list),
    "student_profile_update": ("POST", 6, profile_update),
    "student_monthly_attendance": ("GET", 6, monthly_attendance),
    "student_complains": ("GET", 6, complains), "student_complain_store": ("POST", 6, complain_store),
    "student_hifz_dinlipi_report": ("GET", 6, dinlipi_report("hifz")),
    "student_nazera_dinlipi_report": ("GET", 6, dinlipi_report("nazera")),
    "student_reports": ("GET", 6, student_reports), "show_student_diary": ("GET", 6, show_diary),
    "student_upcoming_payment": ("GET", 6, upcoming_payment),
    "student_payment_list": ("GET", 6, payment_list), "student_payment_details": ("GET", 6, payment_details),
    "all_admission_for_result": ("GET", 6, results),
    "get_session_class_section_subject": ("GET", 5, session_class_section_subject),
    "get_student": ("GET", 5, get_student), "attendanceEntry": ("POST", 5, attendance_entry),
    "hifz_dinlipi_entry": ("POST", 5, dinlipi_entry("hifz")),
    "nazera_dinlipi_entry": ("POST", 5, dinlipi_entry("nazera")),
    "nazera_monthly_info_update": ("POST", 5, monthly_entry("nazera")),
    "monthly_sobina_entry": ("POST", 5, monthly_entry("sobina")),
    "student_report_entry": ("POST", 5, report_entry),
    "teacher_store_virtual_diary": ("POST", 5, store_diary),
}


# ---- HTML pages: invoices and result sheets ----
def page(title, body):
    return (f"<!DOCTYPE html><html><head><meta charset='utf-8'><title>{html.escape(title)}</title>"
            "<style>body{font-family:sans-serif;margin:24px}table{border-collapse:collapse;width:100%}"
            "td,th{border:1px solid #888;padding:6px;text-align:left}</style></head><body>"
            f"<h2>Markazuz Zaitunah</h2><h3>{html.escape(title)}</h3>{body}</body></html>")


def table(head, rows):
    cell = lambda tag, v: f"<{tag}>{html.escape(str(v))}</{tag}>"
    return ("<table><tr>" + "".join(cell("th", h) for h in head) + "</tr>"
            + "".join("<tr>" + "".join(cell("td", v) for v in r) + "</tr>" for r in rows) + "</table>")


def grade(pct):
    for limit, g in ((80, "A+"), (70, "A"), (60, "A-"), (50, "B"), (40, "C"), (33, "D")):
        if pct >= limit:
            return g
    return "F"


def invoice_page(s, pid):
    p = s.find(s.payments, id=pid)
    if not p:
        return None
    u = s.users[p["user_id"]]
    rows = [(l["payment_category"], l["amount"]) for l in p["lines"]]
    rows.append(("Total", sum(l["amount"] for l in p["lines"])))
    info = (f"<p>Invoice no: {p['id']}<br>Date: {p['date']}<br>Student: {html.escape(u['name'])}"
            f"<br>ID: {html.escape(u.get('details', {}).get('reg_id') or '')}</p>")
    return page(f"Invoice #{p['id']}", info + table(["Category", "Amount"], rows))


def result_page(s, kind, ids):
    student, session, klass, last = ids
    where = dict(user_id=student, session_id=session, class_id=klass)
    if kind == "annual":
        where["section_id"] = last
    adm = s.find(s.admissions, **where)
    if not adm or (kind == "exam" and last not in EXAMS):
        return None
    subjects = [x for x in s.subjects if x["class_id"] == klass]
    head = (f"<p>Student: {html.escape(s.users[student]['name'])}<br>Session: "
            f"{s.name_of(s.sessions, session, 'session_name')}<br>Class: {s.name_of(s.classes, klass, 'class_name')}</p>")
    if kind == "exam":
        marks = s.marks_of(adm["id"], last)
        title = f"{EXAMS[last]} Examination Result"
        if not marks:
            return page(title, head + "<p>No result has been published for this exam.</p>")
        rows = [(x["subject_name"], marks.get(x["id"], "-"), grade(marks.get(x["id"], 0))) for x in subjects]
        total = sum(marks.values())
        rows.append(("Total", total, grade(total / (len(subjects) or 1))))
        return page(title, head + table(["Subject", "Marks", "Grade"], rows))
    per_exam = {e: s.marks_of(adm["id"], e) for e in EXAMS}
    rows, grand = [], 0
    for x in subjects:
        got = [per_exam[e].get(x["id"]) for e in EXAMS]
        total = sum(m for m in got if m is not None)
        grand += total
        rows.append([x["subject_name"]] + ["-" if m is None else m for m in got] + [total])
    held = sum(1 for e in EXAMS if per_exam[e])
    average = grand / (len(subjects) * held) if subjects and held else 0
    rows.append(["Total"] + [sum(per_exam[e].values()) if per_exam[e] else "-" for e in EXAMS] + [grand])
    return page("Annual Result", head + table(["Subject"] + list(EXAMS.values()) + ["Total"], rows)
                + f"<p>Average: {average:.1f} &nbsp; Grade: {grade(average)}</p>")


class Handler(BaseHTTPRequestHandler):
    """Routes /api/*, /storage/*, /invoice/* and /result/* to the store."""
    protocol_version = "HTTP/1.1"
    store = None

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def header(self, name):
        return self.headers.get(name)

    def arg(self, name):
        return self.query.get(name, [None])[0]

    def handle_any(self, method):
        url = urlsplit(self.path)
        path = re.sub("/+", "/", unquote(url.path)).strip("/")
        self.query = parse_qs(url.query)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.headers_out, self.server_host = [], "%s:%s" % self.server.server_address[:2]
        try:
            with STORE_LOCK:
                if path.startswith("api/"):
                    return self.send_json(200, self.call_api(method, path[4:], raw))
                if method == "GET" and path.startswith("storage/"):
                    return self.send_file(path[len("storage/"):])
                m = re.fullmatch(r"invoice/(\d+)", path)
                doc = invoice_page(self.store, int(m.group(1))) if m and method == "GET" else None
                m = re.fullmatch(r"result/(exam|annual)/(\d+)/(\d+)/(\d+)/(\d+)", path)
                if m and method == "GET":
                    doc = result_page(self.store, m.group(1), [int(x) for x in m.groups()[1:]])
            if doc is None:
                return self.send_bytes(404, page("Not found", "<p>This page does not exist.</p>").encode(), "text/html; charset=utf-8")
            self.send_bytes(200, doc.encode(), "text/html; charset=utf-8")
        except ApiError as e:
            self.send_json(e.code, e.body)
        except Exception as e:  # a bad request must not leave the app without a reply
            self.send_json(500, {"message": f"Server error: {e}"})

    def call_api(self, method, name, raw):
        if name not in API:
            raise ApiError(404, "Not found.")
        want, role, fn = API[name]
        if method != want:
            raise ApiError(405, "Method not allowed.")
        self.body, self.files, self.token, user = {}, {}, None, None
        ctype = self.headers.get("Content-Type") or ""
        if ctype.startswith("multipart/form-data"):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + raw)
            for part in msg.iter_parts():
                self.files[part.get_param("name", header="content-disposition")] = (
                    part.get_filename(), part.get_payload(decode=True))
        elif raw.strip():
            try:
                self.body = json.loads(raw) if "json" in ctype or raw.lstrip()[:1] == b"{" else \
                    {k: v[0] for k, v in parse_qs(raw.decode()).items()}
            except ValueError:
                raise ApiError(400, "The body is not valid JSON.")
        if role is not None:
            auth = self.headers.get("Authorization") or ""
            self.token = auth[7:].strip() if auth.startswith("Bearer ") else None
            user = self.store.users.get(self.store.tokens.get(self.token))
            if not user:
                raise ApiError(401, "Unauthenticated.")
            if role and user["role_id"] != role:
                raise ApiError(403, "This account may not use this endpoint.")
        return fn(self.store, self, user)

    def send_file(self, rel):
        parts = rel.split("/")
        if not rel or ".." in parts:
            raise ApiError(404, "Not found.")
        for root in (UPLOADS, SEED_STORAGE):
            full = os.path.join(root, *parts)
            if os.path.isfile(full):
                with open(full, "rb") as f:
                    return self.send_bytes(200, f.read(), mimetypes.guess_type(full)[0] or "application/octet-stream")
        raise ApiError(404, "Not found.")

    def send_json(self, code, obj):
        self.send_bytes(code, json.dumps(obj, ensure_ascii=False).encode(), "application/json")

    def send_bytes(self, code, data, ctype):
        self.send_response(code)
        for k, v in self.headers_out:
            self.send_header(k, v)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)



def main():
    with open(os.path.join(HERE, "school_data.json"), encoding="utf-8") as f:
        Handler.store = Store(json.load(f))
    port = int(os.environ.get("SCHOOL_SERVER_PORT", "8000"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"School server stand-in listening on http://127.0.0.1:{port}/", flush=True)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(UPLOADS, ignore_errors=True)  # uploads live only as long as the process


if __name__ == "__main__":
    main()
