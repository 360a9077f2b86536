#!/usr/bin/env python3
# Makes src/main/assets/list.zip, the station list bundled with the app, from the stand-in's
# "stations" (content.json), in the form GetRadio reads and CoreActions serves as /files/list.zip:
# a zip with one entry list.dat of GBK lines "id|name|url|logo" (CRLF), every byte then XORed with
# 110. ${base} becomes the app's default server (NetUtils: 127.0.0.1:8080).
import io, json, os, zipfile

here = os.path.dirname(os.path.abspath(__file__))
stations = json.load(open(os.path.join(here, 'content.json'), encoding='utf-8'))['stations']
text = ''.join('%s|%s|%s|%s\r\n' % (s['id'], s['name'], s['url'], s['logo']) for s in stations)
buf = io.BytesIO()
with zipfile.ZipFile(buf, 'w') as z:
    z.writestr(zipfile.ZipInfo('list.dat', (2014, 1, 1, 0, 0, 0)),
               text.replace('${base}', 'http://127.0.0.1:8080').encode('gbk'), zipfile.ZIP_DEFLATED)
out = os.path.join(here, '../../../src/main/assets/list.zip')
open(out, 'wb').write(bytes(b ^ 110 for b in buf.getvalue()))
