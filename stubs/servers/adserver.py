#!/usr/bin/env python3
"""Plain stand-in for the ad server (an ad service, not rebuilt), for running and testing the gateway.

API1 (GET query or POST form, `a=...`) answers with <ilapresponse> XML built from the request and the
x-lpa-* reply headers; a checkin with `pani=<flight>,<flight>` (e.g. `pani=DealMap,citygrid-food`) or
the PANI setting below gets one placeholder message per partner flight and the x-lpa-haspani / x-lpa-pani
headers that flag them. API2 (`xmldata=` POST) answers with the first campaign id it was sent. Usage:
    python3 stubs/servers/adserver.py [port]      (default 9090, on 127.0.0.1)
    PANI=DealMap python3 stubs/servers/adserver.py  (flag these partner flights on every checkin)
"""
import itertools
import os
import re
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

CHECKINS = ('endusercheckin', 'enduserareacheckin', 'enduserplaceidcheckin')
counter = itertools.count(1)


def cdata(name, value):
    return '<%s><![CDATA[%s]]></%s>' % (name, value, name)


def png(width=4, height=4):
    """A small grey PNG, for the map and campaign image requests."""
    raw = b''.join(b'\0' + b'\x80\x80\x80' * width for _ in range(height))
    chunk = lambda kind, data: struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def message(n, p):
    """One LPA ad near the requested point: campaign id = 8 hex digits of campaign + request id."""
    campaign = '%08x%d' % (1000 + n, next(counter))
    return ('<message>' + cdata('campaignid', campaign) + cdata('creativeid', str(5000 + n))
            + cdata('advertisername', 'Advertiser %d' % n) + cdata('introtext', 'Ad %d near you' % n)
            + '<callstoaction><calltoaction>' + cdata('action', 'LANDINGPAGE') + cdata('data', 'http://127.0.0.1/ad/%d' % n)
            + '</calltoaction></callstoaction>' + cdata('language', p.get('localepref', 'en-us'))
            + '<storefront>' + cdata('storefrontid', str(700 + n)) + cdata('name', 'Store %d' % n)
            + cdata('latitude', p.get('latitude', '')) + cdata('longitude', p.get('longitude', ''))
            + cdata('countrycode', 'US') + '</storefront>'
            + cdata('expirydate', '2030.12.31.23.59.59') + '</message>')


def placeholder(creative):
    """The ad server's stand-in message for a partner flight, replaced by the gateway's partner ads."""
    return ('<message>' + cdata('campaignid', '%08x%d' % (creative, next(counter))) + cdata('creativeid', str(creative))
            + '<storefront>' + cdata('storefrontid', str(creative)) + '</storefront></message>')


def api1(p):
    """Returns (status, content type, body, extra headers) for an API1 request."""
    a = p.get('a', '').lower()
    headers = {'x-lpa-transactionid': 'tx-%d' % next(counter)}
    if a in CHECKINS:
        if a != 'enduserplaceidcheckin' and not (p.get('latitude') and p.get('longitude')):
            body = '<ilapresponse>' + cdata('errmsg', 'Missing latitude or longitude') + '</ilapresponse>'
        else:
            flights = [f for f in (p.get('pani') or os.environ.get('PANI', '')).split(',') if f]
            count = max(1, min(5, int(p.get('maxads', '2') or 2)))
            body = ('<ilapresponse>' + ''.join(placeholder(7000 + n) for n in range(len(flights)))
                    + ''.join(message(n, p) for n in range(1, count + 1)) + '</ilapresponse>')
            headers['x-lpa-pani'] = ','.join('%d:%s' % (7000 + n, f) for n, f in enumerate(flights))
        headers['x-lpa-haspani'] = 'true' if headers.get('x-lpa-pani') else 'false'
        checkin = next(counter)
        headers.update({'x-lpa-checkinid': str(checkin), 'x-lpa-geocheckinid': str(900000 + checkin),
                        'x-lpa-geotransactionid': 'geo-tx-%d' % checkin, 'x-lpa-enduserid': p.get('enduserid', '0')})
    elif a in ('getmap', 'getroute', 'endusergetcampaigndata'):
        return 200, 'image/png', png(), headers
    elif a in ('enduserregistration', 'enduseractions'):
        body = '<ilapresponse>' + cdata('enduserid', p.get('enduserid') or str(3000000 + next(counter))) + '</ilapresponse>'
    else:
        body = '<ilapresponse>' + cdata('request', escape(a)) + '</ilapresponse>'
    return 200, 'text/xml', '<?xml version="1.0" encoding="utf-8"?>' + body, headers


def api2(p):
    xml = p.get('xmldata', '')
    if '<enduseractions' not in xml.lower():
        body = '<ilapresponse>' + cdata('errmsg', 'Missing xmldata') + '</ilapresponse>'
    else:
        cid = re.search(r'<cid>([^<]*)</cid>', xml)
        body = ('<ilapresponse>' + cdata('enduserid', str(3000000 + next(counter)))
                + (cdata('campaignid', cid.group(1)) if cid else '') + '</ilapresponse>')
    return 200, 'text/xml', '<?xml version="1.0" encoding="utf-8"?>' + body, {}


class Handler(BaseHTTPRequestHandler):
    def answer(self, query):
        params = {k.lower(): v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        path = urlparse(self.path).path
        status, ctype, body, headers = (api2 if path.endswith('api2') else api1)(params)
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(data)))
        for name, value in headers.items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(urlparse(self.path).query)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length).decode('utf-8')
        self.answer(urlparse(self.path).query + '&' + body)

    def log_message(self, fmt, *args):
        sys.stderr.write('adserver: ' + fmt % args + '\n')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9090
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
