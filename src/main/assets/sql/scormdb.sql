CREATE TABLE LearningMaterials (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    lm_title TEXT,
    lm_version TEXT,
    lm_date INTEGER,
    lm_path TEXT,
    lm_owner INTEGER,
    lm_size REAL,
    lm_net_id INTEGER,
    lm_last_update_date INTEGER
);
CREATE TABLE Progression (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    prg_lm_id INTEGER,
    prg_org_id TEXT,
    prg_item_id TEXT,
    prg_item_status INTEGER
);
CREATE TABLE LoginData (
    _id INTEGER PRIMARY KEY,
    username TEXT,
    password TEXT
);
