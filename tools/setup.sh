#!/usr/bin/env bash
# Installs what the build and the database need when missing (Debian's aapt, android-framework-res,
# mariadb-server, maven, unzip), starts MariaDB on localhost when it is not running, creates the database
# and user that SqlConnectionHelper's default URL names, and loads src/main/sql/rider_safety.sql.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mysqld_safe >/dev/null || need+=(mariadb-server)
command -v mvn >/dev/null || need+=(maven)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi

if ! mysqladmin ping --silent >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe --user=mysql --bind-address=127.0.0.1 >/dev/null 2>&1 &)
  for _ in $(seq 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi

mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS rider_safety;
CREATE USER IF NOT EXISTS 'rider'@'localhost' IDENTIFIED BY 'rider';
CREATE USER IF NOT EXISTS 'rider'@'127.0.0.1' IDENTIFIED BY 'rider';
GRANT ALL ON rider_safety.* TO 'rider'@'localhost', 'rider'@'127.0.0.1';
SQL
mysql -h127.0.0.1 -urider -prider rider_safety < "$top/src/main/sql/rider_safety.sql"
echo "MariaDB is up on localhost with the rider_safety database loaded"
