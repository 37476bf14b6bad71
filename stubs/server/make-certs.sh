#!/bin/sh
# A plain stand-in, not the real thing: makes the test CA of the server stand-in (ServerStandIn.java)
# and its localhost certificate, and copies the CA certificate into the app's raw resources.
# These keys and certificates are for the stand-in on this machine only.
set -e
cd "$(dirname "$0")"
RAW=../../src/main/res/raw
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 7300 -keyout ca.key -out ca.pem \
    -subj "/O=Diamante server stand-in/CN=Diamante server stand-in CA" \
    -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign"
openssl req -newkey rsa:2048 -nodes -sha256 -keyout server.key -out server.csr \
    -subj "/O=Diamante server stand-in/CN=localhost"
printf 'basicConstraints=CA:FALSE\nkeyUsage=critical,digitalSignature,keyEncipherment\nextendedKeyUsage=serverAuth\nsubjectAltName=DNS:localhost,IP:127.0.0.1\n' > server.ext
openssl x509 -req -in server.csr -CA ca.pem -CAkey ca.key -CAcreateserial -sha256 -days 7300 \
    -extfile server.ext -out server.pem
rm -f server.csr server.ext ca.srl
mkdir -p "$RAW"
cp ca.pem "$RAW/actalis_ca"
cp ca.pem "$RAW/ca_chain_cert"
