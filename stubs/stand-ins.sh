#!/bin/bash
# Starts and stops the stand-ins for the app's servers on 127.0.0.1: Prosody (XMPP, stubs/prosody.cfg.lua)
# and the backend (stubs/backend). Usage: bash stubs/stand-ins.sh start|stop|status|run <command...>
# (run: starts them, runs the command, stops them, and exits with the command's status)
# Settings: JALREZA_PORT (backend, 8080), JALREZA_XMPP_PORT (5222); give mvn the same -Djalreza.port and -Djalreza.xmpp.port.
# Pids and logs go to target/stubs, Prosody's data to target/prosody.
cd "$(dirname "$0")/.." || exit 1
T=$PWD/target/stubs
PORT=${JALREZA_PORT:-8080}
export JALREZA_XMPP_PORT=${JALREZA_XMPP_PORT:-5222}
export JALREZA_PROSODY_DATA=$PWD/target/prosody

running() { [ -f "$T/$1.pid" ] && kill -0 "$(cat "$T/$1.pid")" 2>/dev/null; }

# waits until our process $1 logs that it listens (pattern $2)
await() {
	for i in $(seq 1 150); do
		running "$1" || { echo "$1 stopped, see $T/$1.log" >&2; return 1; }
		grep -qs "Failed to open server port" "$T/$1.log" && { echo "port taken, see $T/$1.log" >&2; halt "$1"; return 1; }
		grep -qs "$2" "$T/$1.log" && return 0
		sleep 0.2
	done
	echo "$1 does not answer, see $T/$1.log" >&2
	return 1
}

start() {
	mkdir -p "$T"
	if ! running prosody; then
		rm -rf "$JALREZA_PROSODY_DATA" && mkdir -p "$JALREZA_PROSODY_DATA"
		prosody -F --config "$PWD/stubs/prosody.cfg.lua" >"$T/prosody.log" 2>&1 &
		echo $! >"$T/prosody.pid"
	fi
	await prosody "Activated service .c2s. on \\[" || return 1
	if ! running backend; then
		[ -s "$T/cp.txt" ] || mvn -q -B dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile="$T/cp.txt" || return 1
		if [ ! -f "$T/classes/Backend.class" ] || [ -n "$(find stubs/backend -newer "$T/classes/Backend.class")" ]; then
			javac -nowarn -encoding UTF-8 -cp "$(cat "$T/cp.txt")" -d "$T/classes" stubs/backend/*.java || return 1
		fi
		java -cp "$T/classes:$(cat "$T/cp.txt")" -Djalreza.port="$PORT" -Djalreza.xmpp.port="$JALREZA_XMPP_PORT" Backend >"$T/backend.log" 2>&1 &
		echo $! >"$T/backend.pid"
	fi
	await backend "backend stand-in on" || return 1
	echo "stand-ins up: backend http://127.0.0.1:$PORT/, xmpp 127.0.0.1:$JALREZA_XMPP_PORT"
}

halt() {
	if running "$1"; then
		kill "$(cat "$T/$1.pid")"
		for i in $(seq 1 50); do running "$1" || break; sleep 0.2; done
	fi
	rm -f "$T/$1.pid"
}

case "$1" in
start) start ;;
stop) halt backend; halt prosody ;;
run) shift; start || exit 1; "$@"; rc=$?; halt backend; halt prosody; exit $rc ;;
status) for n in prosody backend; do running $n && echo "$n running" || echo "$n stopped"; done ;;
*) echo "usage: $0 start|stop|status|run <command...>" >&2; exit 2 ;;
esac
