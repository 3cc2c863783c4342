-- alclock.db (version 1): the alarms set for step points.
-- Run by database.DatabaseHelper when the file is created.

CREATE TABLE alcl (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    alarmMilTime INTEGER,
    travelID INTEGER,
    stepID INTEGER,
    flags INTEGER,
    period INTEGER,
    title TEXT,
    mtext TEXT,
    status INTEGER
);
