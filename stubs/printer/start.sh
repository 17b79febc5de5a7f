#!/bin/sh
# Printer stand-in: runs Debian's snmpd in the foreground on 127.0.0.1:<port>, serving only the
# data of snmpd.conf beside this script (not a real printer). The tests pass a config of their own.
# Usage: stubs/printer/start.sh [port] [config]
dir=$(cd "$(dirname "$0")" && pwd)
state=$(mktemp -d)
exec env SNMP_PERSISTENT_DIR="$state" MIBS= snmpd -f -Lo -C -c "${2:-$dir/snmpd.conf}" -M /dev/null \
	-I override,usmConf,vacm_conf,vacm_vars "udp:127.0.0.1:${1:-16161}"
