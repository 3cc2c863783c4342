-- locations.db (version 4): the form descriptions, countries, cities and time zones.
-- Run statement by statement by database.DatabaseHelper when the file is created.

-- Forms: NewStep (a step) and d4Point (a point of a step).
CREATE TABLE Voutput (
    _id INTEGER PRIMARY KEY,
    name TEXT
);

-- The fields of a form in the order of row.
CREATE TABLE Voutput_composition (
    _id INTEGER PRIMARY KEY,
    output INTEGER,
    feilds INTEGER,
    row INTEGER
);

-- typ: "text" (text field), "ref4d" (a point, its d4Point form), "DateTime" (date and time),
-- "SPIN_MULTI" (list from vquery, ? filled with the value of the vrParams field), "LIST" (attachments).
CREATE TABLE ViewField (
    _id INTEGER PRIMARY KEY,
    view_name TEXT,
    typ TEXT,
    vquery TEXT,
    vrParams TEXT,
    ColToView TEXT,
    ColValue TEXT
);

-- The label of a field per language (1 ru, 2 en) and step type (1 flight, 2 train, 3 bus, 4 car,
-- 5 ferry, 6 hotel, 7 meeting, 8 note). A field without a caption is left out of that form.
CREATE TABLE Caption (
    view_id INTEGER,
    lang_id INTEGER,
    type_id INTEGER,
    cap TEXT,
    PRIMARY KEY (view_id, lang_id, type_id)
);

CREATE TABLE tz (
    _id INTEGER PRIMARY KEY,
    timezone TEXT
);

CREATE TABLE countries (
    Ccode TEXT PRIMARY KEY,
    Cname TEXT
);

-- geonameid is NULL for the places the user adds; reftz is a tz._id; place is the district.
CREATE TABLE cities (
    _id INTEGER PRIMARY KEY,
    geonameid INTEGER,
    asciiname TEXT,
    latitude REAL,
    longitude REAL,
    country TEXT,
    reftz INTEGER,
    place TEXT,
    type INTEGER
);

INSERT INTO Voutput (_id, name) VALUES (1, 'NewStep'), (2, 'd4Point');

INSERT INTO ViewField (_id, view_name, typ, vquery, vrParams, ColToView, ColValue) VALUES
    (1, 'company', 'text', '', NULL, NULL, NULL),
    (2, 'move_id', 'text', '', NULL, NULL, NULL),
    (3, 'd4Coord_out', 'ref4d', '', NULL, NULL, NULL),
    (4, 'ticket', 'text', '', NULL, NULL, NULL),
    (5, 'cabin', 'text', '', NULL, NULL, NULL),
    (6, 'ticket_place', 'text', '', NULL, NULL, NULL),
    (7, 'model', 'text', '', NULL, NULL, NULL),
    (8, 'd4Coord_in', 'ref4d', '', NULL, NULL, NULL),
    (9, 'Ordr', 'text', '', NULL, NULL, NULL),
    (10, 'Tel', 'text', '', NULL, NULL, NULL),
    (11, 'Web', 'text', '', NULL, NULL, NULL),
    (12, 'Email', 'text', '', NULL, NULL, NULL),
    (13, 'note', 'text', '', NULL, NULL, NULL),
    (14, 'Attachments', 'LIST', '', NULL, NULL, NULL),
    (15, 'Country', 'SPIN_MULTI', 'SELECT Cname, Ccode FROM countries ORDER BY Cname', NULL, 'Cname', 'Ccode'),
    (16, 'Place', 'SPIN_MULTI', 'SELECT asciiname, place FROM cities WHERE country=? ORDER BY asciiname', 'Country', 'asciiname', 'asciiname'),
    (17, 'Distr', 'text', '', NULL, NULL, NULL),
    (18, 'Terminal', 'text', '', NULL, NULL, NULL),
    (19, 'DateTime', 'DateTime', '', NULL, NULL, NULL);

INSERT INTO Voutput_composition (_id, output, feilds, row) VALUES
    (1, 1, 1, 1),
    (2, 1, 2, 2),
    (3, 1, 3, 3),
    (4, 1, 8, 4),
    (5, 1, 4, 5),
    (6, 1, 5, 6),
    (7, 1, 6, 7),
    (8, 1, 7, 8),
    (9, 1, 9, 9),
    (10, 1, 10, 10),
    (11, 1, 11, 11),
    (12, 1, 12, 12),
    (13, 1, 13, 13),
    (14, 1, 14, 14),
    (15, 2, 15, 1),
    (16, 2, 16, 2),
    (17, 2, 17, 3),
    (18, 2, 18, 4),
    (19, 2, 19, 5);

-- NewStep, type 1 (flight)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 1, 'Авиакомпания'),
    (2, 1, 1, 'Рейс'),
    (3, 1, 1, 'Вылет'),
    (8, 1, 1, 'Прилёт'),
    (4, 1, 1, 'Билет'),
    (5, 1, 1, 'Класс'),
    (6, 1, 1, 'Место'),
    (7, 1, 1, 'Самолёт'),
    (9, 1, 1, 'Бронь'),
    (10, 1, 1, 'Телефон'),
    (11, 1, 1, 'Сайт'),
    (12, 1, 1, 'E-mail'),
    (13, 1, 1, 'Заметка'),
    (14, 1, 1, 'Вложения'),
    (1, 2, 1, 'Airline'),
    (2, 2, 1, 'Flight'),
    (3, 2, 1, 'Departure'),
    (8, 2, 1, 'Arrival'),
    (4, 2, 1, 'Ticket'),
    (5, 2, 1, 'Class'),
    (6, 2, 1, 'Seat'),
    (7, 2, 1, 'Aircraft'),
    (9, 2, 1, 'Booking'),
    (10, 2, 1, 'Phone'),
    (11, 2, 1, 'Website'),
    (12, 2, 1, 'E-mail'),
    (13, 2, 1, 'Note'),
    (14, 2, 1, 'Attachments');

-- NewStep, type 2 (train)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 2, 'Перевозчик'),
    (2, 1, 2, 'Поезд'),
    (3, 1, 2, 'Отправление'),
    (8, 1, 2, 'Прибытие'),
    (4, 1, 2, 'Билет'),
    (5, 1, 2, 'Вагон'),
    (6, 1, 2, 'Место'),
    (9, 1, 2, 'Бронь'),
    (10, 1, 2, 'Телефон'),
    (11, 1, 2, 'Сайт'),
    (12, 1, 2, 'E-mail'),
    (13, 1, 2, 'Заметка'),
    (14, 1, 2, 'Вложения'),
    (1, 2, 2, 'Railway'),
    (2, 2, 2, 'Train'),
    (3, 2, 2, 'Departure'),
    (8, 2, 2, 'Arrival'),
    (4, 2, 2, 'Ticket'),
    (5, 2, 2, 'Carriage'),
    (6, 2, 2, 'Seat'),
    (9, 2, 2, 'Booking'),
    (10, 2, 2, 'Phone'),
    (11, 2, 2, 'Website'),
    (12, 2, 2, 'E-mail'),
    (13, 2, 2, 'Note'),
    (14, 2, 2, 'Attachments');

-- NewStep, type 3 (bus)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 3, 'Перевозчик'),
    (2, 1, 3, 'Маршрут'),
    (3, 1, 3, 'Отправление'),
    (8, 1, 3, 'Прибытие'),
    (4, 1, 3, 'Билет'),
    (6, 1, 3, 'Место'),
    (9, 1, 3, 'Бронь'),
    (10, 1, 3, 'Телефон'),
    (11, 1, 3, 'Сайт'),
    (12, 1, 3, 'E-mail'),
    (13, 1, 3, 'Заметка'),
    (14, 1, 3, 'Вложения'),
    (1, 2, 3, 'Bus company'),
    (2, 2, 3, 'Route'),
    (3, 2, 3, 'Departure'),
    (8, 2, 3, 'Arrival'),
    (4, 2, 3, 'Ticket'),
    (6, 2, 3, 'Seat'),
    (9, 2, 3, 'Booking'),
    (10, 2, 3, 'Phone'),
    (11, 2, 3, 'Website'),
    (12, 2, 3, 'E-mail'),
    (13, 2, 3, 'Note'),
    (14, 2, 3, 'Attachments');

-- NewStep, type 4 (car)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 4, 'Прокат'),
    (2, 1, 4, 'Госномер'),
    (3, 1, 4, 'Получение'),
    (8, 1, 4, 'Возврат'),
    (7, 1, 4, 'Модель'),
    (9, 1, 4, 'Бронь'),
    (10, 1, 4, 'Телефон'),
    (11, 1, 4, 'Сайт'),
    (12, 1, 4, 'E-mail'),
    (13, 1, 4, 'Заметка'),
    (14, 1, 4, 'Вложения'),
    (1, 2, 4, 'Car rental'),
    (2, 2, 4, 'Plate'),
    (3, 2, 4, 'Pick-up'),
    (8, 2, 4, 'Drop-off'),
    (7, 2, 4, 'Car model'),
    (9, 2, 4, 'Booking'),
    (10, 2, 4, 'Phone'),
    (11, 2, 4, 'Website'),
    (12, 2, 4, 'E-mail'),
    (13, 2, 4, 'Note'),
    (14, 2, 4, 'Attachments');

-- NewStep, type 5 (ferry)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 5, 'Судоходная компания'),
    (2, 1, 5, 'Рейс'),
    (3, 1, 5, 'Отправление'),
    (8, 1, 5, 'Прибытие'),
    (4, 1, 5, 'Билет'),
    (5, 1, 5, 'Каюта'),
    (6, 1, 5, 'Место'),
    (7, 1, 5, 'Судно'),
    (9, 1, 5, 'Бронь'),
    (10, 1, 5, 'Телефон'),
    (11, 1, 5, 'Сайт'),
    (12, 1, 5, 'E-mail'),
    (13, 1, 5, 'Заметка'),
    (14, 1, 5, 'Вложения'),
    (1, 2, 5, 'Shipping line'),
    (2, 2, 5, 'Voyage'),
    (3, 2, 5, 'Departure'),
    (8, 2, 5, 'Arrival'),
    (4, 2, 5, 'Ticket'),
    (5, 2, 5, 'Cabin'),
    (6, 2, 5, 'Berth'),
    (7, 2, 5, 'Ship'),
    (9, 2, 5, 'Booking'),
    (10, 2, 5, 'Phone'),
    (11, 2, 5, 'Website'),
    (12, 2, 5, 'E-mail'),
    (13, 2, 5, 'Note'),
    (14, 2, 5, 'Attachments');

-- NewStep, type 6 (hotel)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 6, 'Гостиница'),
    (3, 1, 6, 'Заезд'),
    (8, 1, 6, 'Выезд'),
    (5, 1, 6, 'Номер'),
    (9, 1, 6, 'Бронь'),
    (10, 1, 6, 'Телефон'),
    (11, 1, 6, 'Сайт'),
    (12, 1, 6, 'E-mail'),
    (13, 1, 6, 'Заметка'),
    (14, 1, 6, 'Вложения'),
    (1, 2, 6, 'Hotel'),
    (3, 2, 6, 'Check-in'),
    (8, 2, 6, 'Check-out'),
    (5, 2, 6, 'Room'),
    (9, 2, 6, 'Booking'),
    (10, 2, 6, 'Phone'),
    (11, 2, 6, 'Website'),
    (12, 2, 6, 'E-mail'),
    (13, 2, 6, 'Note'),
    (14, 2, 6, 'Attachments');

-- NewStep, type 7 (meeting)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (1, 1, 7, 'Организатор'),
    (2, 1, 7, 'Тема'),
    (3, 1, 7, 'Начало'),
    (8, 1, 7, 'Конец'),
    (10, 1, 7, 'Телефон'),
    (11, 1, 7, 'Сайт'),
    (12, 1, 7, 'E-mail'),
    (13, 1, 7, 'Заметка'),
    (14, 1, 7, 'Вложения'),
    (1, 2, 7, 'Organizer'),
    (2, 2, 7, 'Subject'),
    (3, 2, 7, 'Start'),
    (8, 2, 7, 'End'),
    (10, 2, 7, 'Phone'),
    (11, 2, 7, 'Website'),
    (12, 2, 7, 'E-mail'),
    (13, 2, 7, 'Note'),
    (14, 2, 7, 'Attachments');

-- NewStep, type 8 (note)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (2, 1, 8, 'Заголовок'),
    (3, 1, 8, 'Начало'),
    (8, 1, 8, 'Конец'),
    (13, 1, 8, 'Заметка'),
    (14, 1, 8, 'Вложения'),
    (2, 2, 8, 'Title'),
    (3, 2, 8, 'Start'),
    (8, 2, 8, 'End'),
    (13, 2, 8, 'Note'),
    (14, 2, 8, 'Attachments');

-- d4Point, type 1 (flight)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 1, 'Страна'),
    (16, 1, 1, 'Город'),
    (17, 1, 1, 'Район'),
    (18, 1, 1, 'Терминал'),
    (19, 1, 1, 'Дата и время'),
    (15, 2, 1, 'Country'),
    (16, 2, 1, 'City'),
    (17, 2, 1, 'District'),
    (18, 2, 1, 'Terminal'),
    (19, 2, 1, 'Date and time');

-- d4Point, type 2 (train)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 2, 'Страна'),
    (16, 1, 2, 'Город'),
    (17, 1, 2, 'Район'),
    (18, 1, 2, 'Вокзал'),
    (19, 1, 2, 'Дата и время'),
    (15, 2, 2, 'Country'),
    (16, 2, 2, 'City'),
    (17, 2, 2, 'District'),
    (18, 2, 2, 'Station'),
    (19, 2, 2, 'Date and time');

-- d4Point, type 3 (bus)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 3, 'Страна'),
    (16, 1, 3, 'Город'),
    (17, 1, 3, 'Район'),
    (18, 1, 3, 'Остановка'),
    (19, 1, 3, 'Дата и время'),
    (15, 2, 3, 'Country'),
    (16, 2, 3, 'City'),
    (17, 2, 3, 'District'),
    (18, 2, 3, 'Stop'),
    (19, 2, 3, 'Date and time');

-- d4Point, type 4 (car)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 4, 'Страна'),
    (16, 1, 4, 'Город'),
    (17, 1, 4, 'Район'),
    (18, 1, 4, 'Адрес'),
    (19, 1, 4, 'Дата и время'),
    (15, 2, 4, 'Country'),
    (16, 2, 4, 'City'),
    (17, 2, 4, 'District'),
    (18, 2, 4, 'Address'),
    (19, 2, 4, 'Date and time');

-- d4Point, type 5 (ferry)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 5, 'Страна'),
    (16, 1, 5, 'Город'),
    (17, 1, 5, 'Район'),
    (18, 1, 5, 'Порт'),
    (19, 1, 5, 'Дата и время'),
    (15, 2, 5, 'Country'),
    (16, 2, 5, 'City'),
    (17, 2, 5, 'District'),
    (18, 2, 5, 'Port'),
    (19, 2, 5, 'Date and time');

-- d4Point, type 6 (hotel)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 6, 'Страна'),
    (16, 1, 6, 'Город'),
    (17, 1, 6, 'Район'),
    (18, 1, 6, 'Адрес'),
    (19, 1, 6, 'Дата и время'),
    (15, 2, 6, 'Country'),
    (16, 2, 6, 'City'),
    (17, 2, 6, 'District'),
    (18, 2, 6, 'Address'),
    (19, 2, 6, 'Date and time');

-- d4Point, type 7 (meeting)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 7, 'Страна'),
    (16, 1, 7, 'Город'),
    (17, 1, 7, 'Район'),
    (18, 1, 7, 'Адрес'),
    (19, 1, 7, 'Дата и время'),
    (15, 2, 7, 'Country'),
    (16, 2, 7, 'City'),
    (17, 2, 7, 'District'),
    (18, 2, 7, 'Address'),
    (19, 2, 7, 'Date and time');

-- d4Point, type 8 (note)
INSERT INTO Caption (view_id, lang_id, type_id, cap) VALUES
    (15, 1, 8, 'Страна'),
    (16, 1, 8, 'Город'),
    (17, 1, 8, 'Район'),
    (18, 1, 8, 'Адрес'),
    (19, 1, 8, 'Дата и время'),
    (15, 2, 8, 'Country'),
    (16, 2, 8, 'City'),
    (17, 2, 8, 'District'),
    (18, 2, 8, 'Address'),
    (19, 2, 8, 'Date and time');

-- 262 is the zone of a new point.
INSERT INTO tz (_id, timezone) VALUES
    (51, 'America/Los_Angeles'),
    (52, 'America/New_York'),
    (131, 'Asia/Dubai'),
    (132, 'Asia/Tokyo'),
    (141, 'Australia/Sydney'),
    (251, 'Europe/Berlin'),
    (252, 'Europe/London'),
    (253, 'Europe/Madrid'),
    (254, 'Europe/Moscow'),
    (255, 'Europe/Paris'),
    (256, 'Europe/Rome'),
    (262, 'UTC');

INSERT INTO countries (Ccode, Cname) VALUES
    ('AE', 'United Arab Emirates'),
    ('AU', 'Australia'),
    ('DE', 'Germany'),
    ('ES', 'Spain'),
    ('FR', 'France'),
    ('GB', 'United Kingdom'),
    ('IT', 'Italy'),
    ('JP', 'Japan'),
    ('RU', 'Russia'),
    ('US', 'United States');

INSERT INTO cities (_id, geonameid, asciiname, latitude, longitude, country, reftz, place, type) VALUES
    (1, 2950159, 'Berlin', 52.52437, 13.41053, 'DE', 251, 'Berlin', NULL),
    (2, 2867714, 'Munich', 48.13743, 11.57549, 'DE', 251, 'Bavaria', NULL),
    (3, 2988507, 'Paris', 48.85341, 2.3488, 'FR', 255, 'Ile-de-France', NULL),
    (4, 2990440, 'Nice', 43.70313, 7.26608, 'FR', 255, 'Provence-Alpes-Cote d''Azur', NULL),
    (5, 3169070, 'Rome', 41.89193, 12.51133, 'IT', 256, 'Lazio', NULL),
    (6, 3173435, 'Milan', 45.46427, 9.18951, 'IT', 256, 'Lombardy', NULL),
    (7, 3117735, 'Madrid', 40.4165, -3.70256, 'ES', 253, 'Madrid', NULL),
    (8, 3128760, 'Barcelona', 41.38879, 2.15899, 'ES', 253, 'Catalonia', NULL),
    (9, 2643743, 'London', 51.50853, -0.12574, 'GB', 252, 'England', NULL),
    (10, 2655984, 'Edinburgh', 55.95206, -3.19648, 'GB', 252, 'Scotland', NULL),
    (11, 524901, 'Moscow', 55.75222, 37.61556, 'RU', 254, 'Moscow', NULL),
    (12, 498817, 'Saint Petersburg', 59.93863, 30.31413, 'RU', 254, 'Saint Petersburg', NULL),
    (13, 5128581, 'New York City', 40.71427, -74.00597, 'US', 52, 'New York', NULL),
    (14, 5368361, 'Los Angeles', 34.05223, -118.24368, 'US', 51, 'California', NULL),
    (15, 1850147, 'Tokyo', 35.6895, 139.69171, 'JP', 132, 'Tokyo', NULL),
    (16, 292223, 'Dubai', 25.07725, 55.30927, 'AE', 131, 'Dubai', NULL),
    (17, 2147714, 'Sydney', -33.86785, 151.20732, 'AU', 141, 'New South Wales', NULL);
