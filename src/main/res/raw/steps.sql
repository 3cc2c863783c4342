-- steps.db (version 3): travels, their steps and points, attachments, insurance policies.
-- Run statement by statement by database.DatabaseHelper when the file is created.

CREATE TABLE travels (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    start INTEGER,
    tzS TEXT,
    end INTEGER,
    tzE TEXT
);

-- One column per non-LIST view_name of the "NewStep" forms (locations.db).
CREATE TABLE steps (
    _id INTEGER PRIMARY KEY,
    travel_id INTEGER,
    typ INTEGER,
    d4Coord_out INTEGER,
    d4Coord_in INTEGER,
    move_id TEXT,
    company TEXT,
    Tel TEXT,
    Web TEXT,
    Email TEXT,
    Ordr TEXT,
    ticket TEXT,
    cabin TEXT,
    ticket_place TEXT,
    model TEXT,
    note TEXT
);

-- A point of a step; one column per view_name of the "d4Point" forms, then the coordinate.
CREATE TABLE d4Coord (
    _id INTEGER PRIMARY KEY,
    Country TEXT,
    Place TEXT,
    Distr TEXT,
    Terminal TEXT,
    DateTime INTEGER,
    TZ TEXT,
    alarm INTEGER,
    latitude REAL,
    longitude REAL
);

CREATE TABLE attachments (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    uri TEXT,
    step_id INTEGER,
    travel_id INTEGER
);

CREATE TABLE companies (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    type INTEGER
);

CREATE TABLE tel_num (
    _id INTEGER PRIMARY KEY,
    comp_ref INTEGER,
    descr TEXT,
    num TEXT
);

-- Insurance policies
CREATE TABLE IIP (
    _id INTEGER PRIMARY KEY,
    iCompany INTEGER,
    serviceComp INTEGER,
    tOrisk TEXT,
    policyN TEXT,
    issueDate TEXT,
    iProg TEXT,
    dfrom INTEGER,
    dto INTEGER,
    travelDays INTEGER,
    territory TEXT,
    Deductible INTEGER
);

CREATE VIEW Policy_List AS
    SELECT IIP._id AS _id, IIP.territory AS territory, IIP.dfrom AS dfrom, IIP.dto AS dto,
           IIP.travelDays AS travelDays, companies.name AS name, IIP.policyN AS policyN
    FROM IIP LEFT JOIN companies ON companies._id = IIP.iCompany;
