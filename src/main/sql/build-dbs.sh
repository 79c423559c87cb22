#!/bin/sh
# Rebuilds src/main/assets/sermon.db and sermon_data.db from the SQL beside this script.
set -e
cd "$(dirname "$0")"
mkdir -p ../assets
for db in sermon sermon_data; do
    rm -f "../assets/$db.db"
    # small pages keep the mostly empty files small
    { echo "PRAGMA page_size = 1024;"; cat "$db.sql"; } | sqlite3 -bail "../assets/$db.db"
done
