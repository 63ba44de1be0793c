#!/usr/bin/env python3
"""Writes the placeholder PNG art under src/main/res: one solid shape per image.

Pure Python (zlib + struct). Run from anywhere: python3 tools/make_placeholders.py
Icons of one family (cat_*, acc_*, pack_*, settings_*) step their hue by index so that
neighbours differ. Backgrounds, selectors and progress bars are XML in res/drawable.
"""
import colorsys
import os
import struct
import zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "res")
SS = 3  # supersampling per axis, for smooth edges


def inside(shape, x, y):
    """x, y in 0..1 over the image; True when the point belongs to the shape."""
    dx, dy = x - 0.5, y - 0.5
    if shape == "circle":
        return dx * dx + dy * dy <= 0.44 ** 2
    if shape == "ring":
        return 0.30 ** 2 <= dx * dx + dy * dy <= 0.44 ** 2
    if shape in ("rsquare", "tall", "wide", "pill", "bar", "fill"):
        hw, hh, r = {"rsquare": (0.42, 0.42, 0.12), "tall": (0.26, 0.44, 0.08),
                     "wide": (0.44, 0.30, 0.06), "pill": (0.48, 0.40, 0.40),
                     "bar": (0.42, 0.10, 0.05), "fill": (0.5, 0.5, 0.0)}[shape]
        qx, qy = max(abs(dx) - (hw - r), 0), max(abs(dy) - (hh - r), 0)
        return abs(dx) <= hw and abs(dy) <= hh and qx * qx + qy * qy <= r * r
    if shape == "square":
        return abs(dx) <= 0.40 and abs(dy) <= 0.40
    if shape == "diamond":
        return abs(dx) + abs(dy) <= 0.46
    if shape == "cross":
        return abs(dx) <= 0.42 and abs(dy) <= 0.42 and (abs(dx - dy) <= 0.14 or abs(dx + dy) <= 0.14)
    if shape in ("tri_up", "tri_down", "tri_left", "tri_right"):
        if shape == "tri_down":
            dy = -dy
        elif shape == "tri_left":
            dx, dy = dy, dx
        elif shape == "tri_right":
            dx, dy = dy, -dx
        return -0.40 <= dy <= 0.40 and abs(dx) <= (dy + 0.40) * 0.55
    raise ValueError(shape)


def png(path, shape, rgb, w=48, h=None):
    h = h or w
    rows = []
    n = SS * SS
    for j in range(h):
        row = bytearray([0])
        for i in range(w):
            hits = sum(inside(shape, (i + (a + 0.5) / SS) / w, (j + (b + 0.5) / SS) / h)
                       for a in range(SS) for b in range(SS))
            row += bytes(rgb) + bytes([255 * hits // n])
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def hexrgb(s):
    return tuple(int(s[k:k + 2], 16) for k in (1, 3, 5))


def hue(i, total=None, s=0.65):
    """Distinct colours: even steps when the total is known, else golden-angle steps."""
    hh = (i / total) if total else (i * 0.6180339887) % 1.0
    v = 0.80 if i % 2 == 0 else 0.62
    return tuple(int(c * 255) for c in colorsys.hsv_to_rgb(hh, s, v))


def draw(name, shape, colour, w=48, h=None, folder="drawable"):
    png(os.path.join(RES, folder, name + ".png"), shape, hexrgb(colour) if isinstance(colour, str) else colour, w, h)


CATEGORY_GROUPS = [("activity", 21), ("building", 7), ("clothes", 5), ("shoes", 2), ("drinks", 4),
                   ("food", 4), ("hobbies", 18), ("humans", 22), ("money", 15), ("pet", 9),
                   ("symbol", 16), ("vehicles", 15)]
PACKS = ["clothes", "devices", "drinks", "family", "food", "games", "money", "parties",
         "people_1", "people_2", "services", "sports", "transports"]
ACCOUNTS = ["backpack", "bank_01", "bank_02", "bank_03", "bank_04", "book_01", "book_02", "book_03",
            "book_04", "building_01", "building_02", "building_03", "card_2co", "card_amazon",
            "card_amex", "card_discover", "card_mastercard", "card_paypal", "card_visa",
            "card_western_union", "cash_01", "cash_02", "cash_03", "cash_04", "cash_05", "cash_06",
            "cashbox", "check_01", "check_02", "factory_01", "factory_02", "home_01", "home_02",
            "home_03", "home_04", "inversion_01", "inversion_02", "inversion_03", "loan_01", "loan_02",
            "loan_03", "paid", "percentage", "person_01", "person_02", "person_03", "person_04",
            "person_05", "person_06", "person_07", "person_08", "piggy_01", "piggy_02", "purse_01",
            "purse_02", "purse_03", "purse_04", "safe", "store_01", "store_02", "suppliers", "tablet",
            "wallet_01", "wallet_02", "wallet_03"]
# Accounts whose name tells their colour.
NAMED_ACCOUNTS = {"car_01": "#1E88E5", "car_02": "#E53935", "car_03": "#FDD835", "car_04": "#263238",
                  "car_05": "#CFD8DC", "card_blue": "#1565C0", "card_green": "#2E7D32",
                  "card_red": "#C62828", "card_yellow": "#F9A825", "card_white": "#ECEFF1",
                  "cards": "#546E7A"}
SETTINGS = ["about_app", "about_pro", "categories", "currencies", "database", "development", "dropbox",
            "format_date", "help", "notifications", "password", "rate_app", "themes", "transfers"]

# name: (shape, colour, size) or (shape, colour, width, height)
SINGLE = {
    "simple_income": ("tri_up", "#FFFFFF", 32), "simple_income_black": ("tri_up", "#212121", 32),
    "simple_income_enabled": ("tri_up", "#66BB6A", 32),
    "simple_expense": ("tri_down", "#FFFFFF", 32), "simple_expense_black": ("tri_down", "#212121", 32),
    "simple_expense_enabled": ("tri_down", "#EF5350", 32),
    "simple_search": ("ring", "#FFFFFF", 32), "simple_search_black": ("ring", "#212121", 32),
    "simple_share": ("tri_right", "#FFFFFF", 32), "simple_share_black": ("tri_right", "#212121", 32),
    "simple_order_1": ("diamond", "#FFFFFF", 32), "simple_order_1_black": ("diamond", "#212121", 32),
    "simple_order_2": ("square", "#FFFFFF", 32), "simple_order_2_black": ("square", "#212121", 32),
    "simple_agenda": ("rsquare", "#FFFFFF", 32), "simple_agenda_black": ("rsquare", "#212121", 32),
    "simple_agenda_list": ("wide", "#FFFFFF", 32), "simple_agenda_list_black": ("wide", "#212121", 32),
    "image_white_back": ("tri_left", "#FFFFFF", 32), "image_black_back": ("tri_left", "#212121", 32),
    "option_change_icon": ("circle", "#8E24AA", 32), "option_delete": ("cross", "#E53935", 32),
    "option_details": ("rsquare", "#1E88E5", 32), "option_edit": ("diamond", "#FB8C00", 32),
    "option_gallery": ("square", "#00897B", 32), "option_remove_icon": ("bar", "#757575", 32),
    "option_reset_account": ("ring", "#FFB300", 32),
    "file_xls": ("rsquare", "#2E7D32", 48), "file_csv": ("rsquare", "#00838F", 48),
    "file_database": ("rsquare", "#1565C0", 48), "file_string": ("rsquare", "#6A1B9A", 48),
    "cellphone": ("tall", "#455A64", 48), "cellphone_medium": ("tall", "#455A64", 40),
    "drive": ("tri_up", "#F9A825", 48), "drive_medium": ("tri_up", "#F9A825", 40),
    "dropbox": ("diamond", "#1E88E5", 48), "dropbox_medium": ("diamond", "#1E88E5", 40),
    "gmail": ("wide", "#E53935", 48), "gmail_medium": ("wide", "#E53935", 40),
    "server": ("square", "#5E35B1", 48), "server_medium": ("square", "#5E35B1", 40),
    "database_device": ("tall", "#455A64", 32), "database_drive": ("tri_up", "#F9A825", 32),
    "database_dropbox": ("diamond", "#1E88E5", 32), "database_ok": ("circle", "#43A047", 32),
    "backups_wifi": ("circle", "#1E88E5", 40), "backups_mobile_data": ("tall", "#FB8C00", 40),
    "check_black": ("circle", "#212121", 32), "check_grey": ("circle", "#BDBDBD", 32),
    "radio_on": ("circle", "#1E88E5", 24), "radio_off": ("ring", "#9E9E9E", 24),
    "switch_on_small": ("pill", "#43A047", 48, 24), "switch_off_small": ("pill", "#9E9E9E", 48, 24),
    "small_income": ("tri_up", "#43A047", 24), "small_expense": ("tri_down", "#E53935", 24),
    "small_result": ("circle", "#1E88E5", 24), "small_ok": ("circle", "#43A047", 24),
    "small_empty": ("ring", "#BDBDBD", 24),
    "xsmall_income": ("tri_up", "#43A047", 16), "xsmall_expense": ("tri_down", "#E53935", 16),
    "xsmall_result": ("circle", "#1E88E5", 16), "ok_medium": ("circle", "#43A047", 32),
    "sign_income": ("tri_up", "#43A047", 32), "sign_expense": ("tri_down", "#E53935", 32),
    "circular_income": ("circle", "#43A047", 48), "circular_income_off": ("circle", "#C8E6C9", 48),
    "circular_expense": ("circle", "#E53935", 48), "circular_expense_off": ("circle", "#FFCDD2", 48),
    "circular_button_free": ("circle", "#9E9E9E", 48), "circular_button_pro": ("circle", "#FFB300", 48),
    "edit_income": ("rsquare", "#43A047", 32), "edit_expense": ("rsquare", "#E53935", 32),
    "categories_income": ("circle", "#43A047", 32), "categories_expense": ("circle", "#E53935", 32),
    "chart_pie": ("circle", "#FB8C00", 32), "down_simple": ("tri_down", "#616161", 24),
    "category_empty": ("ring", "#BDBDBD", 48), "icon_attention": ("tri_up", "#FFA000", 48),
    "icon_notifications": ("circle", "#FFFFFF", 24), "image_not_found": ("square", "#BDBDBD", 96),
    "livetopic_logo_es": ("circle", "#C62828", 48), "livetopic_logo_mx": ("circle", "#2E7D32", 48),
    "livetopic_background_es": ("fill", "#1A237E", 160, 96),
    "white_copy": ("square", "#FFFFFF", 32), "white_password": ("circle", "#FFFFFF", 32),
    "simple_clip": ("tall", "#757575", 16),
    "cat_all": ("circle", "#546E7A", 48), "cat_transfer": ("diamond", "#00897B", 48),
    "cat_christmas_tree": ("tri_up", "#2E7D32", 48), "cat_zzz": ("ring", "#BDBDBD", 48),
}


def main():
    for name, spec in SINGLE.items():
        draw(name, spec[0], spec[1], *spec[2:])
    i = 0
    for group, count in CATEGORY_GROUPS:
        for k in range(1, count + 1):
            draw("cat_%s_%02d" % (group, k), "circle", hue(i))
            i += 1
    for k, name in enumerate(ACCOUNTS):
        draw("acc_" + name, "rsquare", hue(k))
    for name, colour in NAMED_ACCOUNTS.items():
        draw("acc_" + name, "rsquare", colour)
    for k, pack in enumerate(PACKS):
        draw("pack_" + pack, "rsquare", hue(k, len(PACKS), 0.55), 64)
        for n in range(1, 21):
            draw("pack_%s_%02d" % (pack, n), "diamond", hue(k * 20 + n))
    for k, name in enumerate(SETTINGS):
        draw("settings_" + name, "rsquare", hue(k, len(SETTINGS)), 40)
    draw("icon_expenses_2", "rsquare", "#2E7D32", folder="mipmap")


if __name__ == "__main__":
    main()
