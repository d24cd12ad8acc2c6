-- Stand-in for the app's XMPP server: Debian's prosody, local only, no TLS, any user/password logs in.
-- Started by stubs/stand-ins.sh from the project root (relative paths are under target/).
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_JALREZA_XMPP_PORT) or 5222 }
run_as_root = true
local data = ENV_JALREZA_PROSODY_DATA or "target/prosody"
data_path = data
certificates = data
pidfile = data .. "/prosody.pid"
log = { info = "*console" }

modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "offline", "ping", "posix" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "insecure"
insecure_open_authentication = "Yes please, I know what I'm doing!"

VirtualHost "127.0.0.1"
