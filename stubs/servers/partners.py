#!/usr/bin/env python3
"""Plain stand-in for the partner ad networks DealMap, CityGrid, Nimble and MobileSpinach (ad services,
not rebuilt), for running and testing the gateway.

Each partner's path reads the point and the count from the query its LpaParamsTo*ParamsTransformer
builds and answers with that many deals near the point, in one plain XML form for all four:
    <deals><deal><id/><name/><title/><description/><address/><city/><state/><zip/><country/>
           <phone/><latitude/><longitude/><url/><imageurl/><expires/></deal>...</deals>
Usage:  python3 stubs/servers/partners.py [port]      (default 9091, on 127.0.0.1)
"""
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape


def point(partner, p):
    """(latitude, longitude, count) from the partner's own parameter names."""
    if partner == 'dealmap':
        lat, lon = re.match(r'\s*(-?[\d.]+)\s*([+-][\d.]+)', p.get('l', '0+0').replace(' ', '+')).groups()
        return float(lat), float(lon), p.get('ps', '1')
    if partner == 'citygrid':
        return float(p.get('lat', 0)), float(p.get('lon', 0)), p.get('max', '1')
    if partner == 'nimble':
        return float(p.get('la', 0)), float(p.get('lo', 0)), p.get('numoffers', '1')
    return float(p.get('lat', 0)), float(p.get('lng', 0)), p.get('max_deals', '1')


def deals(partner, p):
    lat, lon, count = point(partner, p)
    items = []
    for n in range(1, max(1, min(10, int(count or 1))) + 1):
        fields = [('id', '%s-%d' % (partner, n)), ('name', '%s Store %d' % (partner.capitalize(), n)),
                  ('title', '%d%% off at store %d' % (10 * n, n)), ('description', 'A %s deal near you' % partner),
                  ('address', '%d Main St' % (100 + n)), ('city', 'Boston'), ('state', 'MA'), ('zip', '02108'),
                  ('country', 'US'), ('phone', '617555%04d' % n),
                  ('latitude', '%.6f' % (lat + 0.001 * n)), ('longitude', '%.6f' % (lon + 0.001 * n)),
                  ('url', 'http://127.0.0.1:9091/%s/deal/%d' % (partner, n)), ('imageurl', ''),
                  ('expires', '2030-12-31T23:59:59')]
        items.append('<deal>' + ''.join('<%s>%s</%s>' % (k, escape(v), k) for k, v in fields) + '</deal>')
    return '<?xml version="1.0" encoding="utf-8"?><deals>' + ''.join(items) + '</deals>'


class Handler(BaseHTTPRequestHandler):
    def answer(self, query):
        partner = urlparse(self.path).path.strip('/').split('/')[0].lower()
        params = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        if partner not in ('dealmap', 'citygrid', 'nimble', 'mobilespinach'):
            self.send_error(404)
            return
        data = deals(partner, params).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(urlparse(self.path).query)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8')
        self.answer(urlparse(self.path).query + '&' + body)

    def log_message(self, fmt, *args):
        sys.stderr.write('partners: ' + fmt % args + '\n')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9091
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
