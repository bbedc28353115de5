#!/usr/bin/env python3
"""Small working replacement for the LBSP geocoder: postal code (and country) to coordinates.

GET /geocode?postalcode=01950&country=USA&format=xml|json looks the code up in postalcodes.csv beside
this file and answers with the match quality and display position in the XML or JSON form that
LBSPResponseTransformer parses; an unknown code gives a reply with no result.
Usage:  python3 stubs/servers/geocoder.py [port]      (default 9092, on 127.0.0.1)
"""
import csv
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

NS2 = 'urn:nmg:geocoder:search'
HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'postalcodes.csv'), newline='') as f:
    CODES = {(r['country'].upper(), r['postalcode'].upper()): (float(r['latitude']), float(r['longitude']))
             for r in csv.DictReader(f)}


def lookup(code, country):
    code = code.strip().upper()
    if country:
        hit = CODES.get((country.strip().upper(), code))
        return [(1.0, hit)] if hit else []
    return [(0.9, pos) for (c, pc), pos in CODES.items() if pc == code]


def as_json(results):
    return json.dumps({'Response': {'View': [{'Result': [
        {'MatchQuality': {'PostalCode': q}, 'Location': {'DisplayPosition': {'Latitude': p[0], 'Longitude': p[1]}}}
        for q, p in results]}] if results else []}})


def as_xml(results):
    items = ''.join('<Result><MatchQuality><PostalCode>%s</PostalCode></MatchQuality><Location><DisplayPosition>'
                    '<Latitude>%s</Latitude><Longitude>%s</Longitude></DisplayPosition></Location></Result>'
                    % (q, p[0], p[1]) for q, p in results)
    view = '<View>%s</View>' % items if results else ''
    return '<?xml version="1.0" encoding="UTF-8"?><ns2:Search xmlns:ns2="%s"><Response>%s</Response></ns2:Search>' % (NS2, view)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        p = {k.lower(): v[-1] for k, v in parse_qs(urlparse(self.path).query, keep_blank_values=True).items()}
        results = lookup(p.get('postalcode', ''), p.get('country', ''))
        fmt = p.get('format', 'xml').lower()
        body = (as_json(results) if fmt == 'json' else as_xml(results)).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json' if fmt == 'json' else 'text/xml')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write('geocoder: ' + fmt % args + '\n')


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9092
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
