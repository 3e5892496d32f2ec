#!/usr/bin/env bash
# Stand-in for the receiver device's USB serial port: a socat pty pair. The program's end is
# linked where jssc lists serial ports, the device's end is held by stubs/Receiver.java or a test.
# Usage (as root): stubs/receiver-port.sh [program end, default /dev/ttyS80] [device end, default /tmp/receiver]
exec socat pty,rawer,link="${1:-/dev/ttyS80}" pty,rawer,link="${2:-/tmp/receiver}"
