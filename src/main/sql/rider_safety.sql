-- Rider Safety database: the tables, the stored procedures the app calls and the data its jobs need.
-- Loadable again and again: mysql -h127.0.0.1 -urider -prider rider_safety < rider_safety.sql
-- Parameters carry the exact names the app binds (`@customer_id`): Connector/J matches them by name.

DROP TABLE IF EXISTS global_data, states, blood_groups, vehicle_types, manufacturers, customers, logins,
    addresses, driving_details, vehicles, contacts, impact_alerts, travels, feedback;

CREATE TABLE global_data (country_code VARCHAR(5) NOT NULL, expire_mins_limit INT NOT NULL);
CREATE TABLE states (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL);
CREATE TABLE blood_groups (id INT PRIMARY KEY, name VARCHAR(5) NOT NULL);
CREATE TABLE vehicle_types (id INT PRIMARY KEY, name VARCHAR(30) NOT NULL);
CREATE TABLE manufacturers (id INT PRIMARY KEY, name VARCHAR(50) NOT NULL);
CREATE TABLE customers (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    title_fk INT,
    first_name VARCHAR(50) NOT NULL,
    last_name VARCHAR(50) NOT NULL,
    date_of_birth DATE,
    mobile_number VARCHAR(15) NOT NULL UNIQUE,
    email_address VARCHAR(100),
    device_mac_address VARCHAR(17)
);
CREATE TABLE logins (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL UNIQUE,
    mobile_passcode VARCHAR(4) NOT NULL,
    last_login DATETIME
);
CREATE TABLE addresses (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL UNIQUE,
    address_line_1 VARCHAR(100),
    address_line_2 VARCHAR(100),
    city VARCHAR(50),
    state_fk INT,
    postal_code VARCHAR(6)
);
CREATE TABLE driving_details (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL UNIQUE,
    blood_group_fk INT,
    aadhaar_number BIGINT,
    driver_license_number VARCHAR(20),
    license_issuing_city VARCHAR(50),
    license_issue_date DATE,
    license_expiry_date DATE
);
CREATE TABLE vehicles (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL UNIQUE,
    vehicle_type_fk INT,
    registration_number VARCHAR(20),
    manufacturer_fk INT,
    model VARCHAR(50),
    manufacturing_year INT
);
CREATE TABLE contacts (
    id INT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL,
    slot INT NOT NULL,
    first_name VARCHAR(50),
    last_name VARCHAR(50),
    mobile_number VARCHAR(15),
    UNIQUE (customer_fk, slot)
);
CREATE TABLE impact_alerts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL,
    mobile_number VARCHAR(15),
    latitude DOUBLE,
    longitude DOUBLE,
    impact_city VARCHAR(50),
    impact_state VARCHAR(50),
    impact_date_time DATETIME NOT NULL,
    is_cancelled TINYINT NOT NULL DEFAULT 0
);
CREATE TABLE travels (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL,
    travel_start_date DATETIME NOT NULL,
    travel_end_date DATETIME
);
CREATE TABLE feedback (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    customer_fk BIGINT NOT NULL,
    feedback TEXT NOT NULL,
    created_at DATETIME NOT NULL
);

-- Reference lists: ids 1..n in list order (the spinners select a row by id)
INSERT INTO global_data VALUES ('+91', 1);
INSERT INTO states VALUES (1, 'Andhra Pradesh'), (2, 'Delhi'), (3, 'Goa'), (4, 'Karnataka'),
    (5, 'Kerala'), (6, 'Maharashtra'), (7, 'Tamil Nadu'), (8, 'West Bengal');
INSERT INTO blood_groups VALUES (1, 'A+'), (2, 'A-'), (3, 'B+'), (4, 'B-'), (5, 'AB+'), (6, 'AB-'), (7, 'O+'), (8, 'O-');
INSERT INTO vehicle_types VALUES (1, 'Scooter'), (2, 'Motorcycle'), (3, 'Moped');
INSERT INTO manufacturers VALUES (1, 'Bajaj'), (2, 'Hero'), (3, 'Honda'), (4, 'Royal Enfield'), (5, 'TVS'), (6, 'Yamaha');

-- The rider Welcome stores: mobile 5550001234, passcode 1234, no device yet
INSERT INTO customers VALUES (1, 1, 'Test', 'Rider', '1990-08-15', '5550001234', 'test.rider@example.com', NULL);
INSERT INTO logins VALUES (11, 1, '1234', '2026-12-01 09:30:00');
INSERT INTO addresses VALUES (1, 1, 'MG Road 12', 'Indiranagar 2', 'Bengaluru', 4, '560038');
INSERT INTO driving_details VALUES (1, 1, 7, 234567890123, 'KA0120190001234', 'Bengaluru', '2019-01-10', '2039-01-09');
INSERT INTO vehicles VALUES (1, 1, 2, 'KA01AB1234', 4, 'Classic350', 2019);
INSERT INTO contacts (customer_fk, slot, first_name, last_name, mobile_number) VALUES
    (1, 1, 'Asha', 'Rao', '5550002001'), (1, 2, 'Ravi', 'Kumar', '5550002002'), (1, 3, 'Meena', 'Iyer', '5550002003');
INSERT INTO impact_alerts (customer_fk, mobile_number, latitude, longitude, impact_city, impact_state, impact_date_time) VALUES
    (1, '5550001234', 12.9716, 77.5946, 'Bengaluru', 'Karnataka', '2026-11-02 08:15:00'),
    (1, '5550001234', 12.2958, 76.6394, 'Mysuru', 'Karnataka', '2026-11-20 18:40:00');
INSERT INTO travels (customer_fk, travel_start_date, travel_end_date) VALUES
    (1, '2026-11-02 07:30:00', '2026-11-03 09:00:00'),
    (1, '2026-11-20 17:00:00', '2026-11-20 19:10:00');

DELIMITER //

DROP PROCEDURE IF EXISTS sp_mobile_global_data_select //
CREATE PROCEDURE sp_mobile_global_data_select()
BEGIN
    SELECT country_code, expire_mins_limit FROM global_data;
END //

DROP PROCEDURE IF EXISTS sp_mobile_verifymobilewithpasscode_data_select //
CREATE PROCEDURE sp_mobile_verifymobilewithpasscode_data_select(IN `@mobile_number` VARCHAR(15), IN `@mobile_passcode` VARCHAR(4))
BEGIN
    SELECT l.id FROM logins l JOIN customers c ON c.id = l.customer_fk WHERE c.mobile_number = `@mobile_number`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_verifypasscode_data_select //
CREATE PROCEDURE sp_mobile_verifypasscode_data_select(IN `@customer_id` BIGINT, IN `@mobile_passcode` VARCHAR(4))
BEGIN
    SELECT IF(l.mobile_passcode = `@mobile_passcode`, l.id, 0) AS login_id, c.id AS customer_id,
           CONCAT(c.first_name, ' ', c.last_name) AS customer_name, c.email_address, c.mobile_number,
           DATE_FORMAT(l.last_login, '%d/%m/%Y %H:%i') AS last_login, c.device_mac_address
    FROM logins l JOIN customers c ON c.id = l.customer_fk WHERE l.id = `@customer_id`;
    UPDATE logins SET last_login = NOW() WHERE id = `@customer_id` AND mobile_passcode = `@mobile_passcode`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_detail_select //
CREATE PROCEDURE sp_mobile_customer_detail_select(IN `@customer_id` BIGINT)
BEGIN
    SELECT CONCAT(id, '#', ROW_NUMBER() OVER (ORDER BY id)) AS new_id, name FROM states ORDER BY id;
    SELECT c.id AS customer_id, IFNULL(a.id, 0) AS address_record_id, IFNULL(a.state_fk, 0) AS state_fk,
           c.first_name, c.last_name, DATE_FORMAT(c.date_of_birth, '%d/%m/%Y') AS date_of_birth,
           a.address_line_1, a.address_line_2, a.city, a.postal_code, c.email_address, c.mobile_number
    FROM customers c LEFT JOIN addresses a ON a.customer_fk = c.id WHERE c.id = `@customer_id`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_detail_upsert //
CREATE PROCEDURE sp_mobile_customer_detail_upsert(IN `@customer_id` BIGINT, IN `@address_record_id` BIGINT,
    IN `@title_fk` INT, IN `@first_name` VARCHAR(50), IN `@last_name` VARCHAR(50), IN `@date_of_birth` DATE,
    IN `@mobile_number` VARCHAR(15), IN `@email_address` VARCHAR(100), IN `@address_line_1` VARCHAR(100),
    IN `@address_line_2` VARCHAR(100), IN `@city` VARCHAR(50), IN `@state_fk` INT, IN `@postal_code` VARCHAR(6))
BEGIN
    IF NOT EXISTS (SELECT 1 FROM customers WHERE id = `@customer_id`) THEN
        SELECT 0 AS return_id, 0 AS address_record_id;
    ELSE
        UPDATE customers SET title_fk = `@title_fk`, first_name = `@first_name`, last_name = `@last_name`,
            date_of_birth = `@date_of_birth`, mobile_number = `@mobile_number`, email_address = `@email_address`
        WHERE id = `@customer_id`;
        INSERT INTO addresses (customer_fk, address_line_1, address_line_2, city, state_fk, postal_code)
        VALUES (`@customer_id`, `@address_line_1`, `@address_line_2`, `@city`, `@state_fk`, `@postal_code`)
        ON DUPLICATE KEY UPDATE address_line_1 = VALUES(address_line_1), address_line_2 = VALUES(address_line_2),
            city = VALUES(city), state_fk = VALUES(state_fk), postal_code = VALUES(postal_code);
        SELECT `@customer_id` AS return_id, id AS address_record_id FROM addresses WHERE customer_fk = `@customer_id`;
    END IF;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_drivingdetail_select //
CREATE PROCEDURE sp_mobile_customer_drivingdetail_select(IN `@customer_id` BIGINT)
BEGIN
    SELECT id, name FROM blood_groups ORDER BY id;
    SELECT id, name FROM vehicle_types ORDER BY id;
    SELECT id, name FROM manufacturers ORDER BY id;
    SELECT c.id AS customer_id, IFNULL(d.id, 0) AS driving_record_id, IFNULL(v.id, 0) AS vehicle_record_id,
           IFNULL(d.blood_group_fk, 0) AS blood_group_fk, d.aadhaar_number, d.driver_license_number, d.license_issuing_city,
           DATE_FORMAT(d.license_issue_date, '%d/%m/%Y') AS license_issue_date,
           DATE_FORMAT(d.license_expiry_date, '%d/%m/%Y') AS license_expiry_date,
           IFNULL(v.vehicle_type_fk, 0) AS vehicle_type_fk, v.registration_number AS vehicle_registration_number,
           IFNULL(v.manufacturer_fk, 0) AS vehicle_manufacturer_fk, v.model AS vehicle_model,
           v.manufacturing_year AS vehicle_manufacturing_year
    FROM customers c LEFT JOIN driving_details d ON d.customer_fk = c.id LEFT JOIN vehicles v ON v.customer_fk = c.id
    WHERE c.id = `@customer_id`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_drivingdetail_upsert //
CREATE PROCEDURE sp_mobile_customer_drivingdetail_upsert(IN `@customer_id` BIGINT, IN `@driving_record_id` INT,
    IN `@vehicle_record_id` INT, IN `@blood_group_fk` INT, IN `@aadhaar_number` BIGINT,
    IN `@driver_license_number` VARCHAR(20), IN `@license_issuing_city` VARCHAR(50), IN `@license_issue_date` DATE,
    IN `@license_expiry_date` DATE, IN `@vehicle_type_fk` INT, IN `@vehicle_registration_number` VARCHAR(20),
    IN `@vehicle_manufacturer_fk` INT, IN `@vehicle_model` VARCHAR(50), IN `@vehicle_manufacturing_year` INT)
BEGIN
    IF NOT EXISTS (SELECT 1 FROM customers WHERE id = `@customer_id`) THEN
        SELECT 0 AS return_id;
    ELSE
        INSERT INTO driving_details (customer_fk, blood_group_fk, aadhaar_number, driver_license_number,
            license_issuing_city, license_issue_date, license_expiry_date)
        VALUES (`@customer_id`, `@blood_group_fk`, `@aadhaar_number`, `@driver_license_number`,
            `@license_issuing_city`, `@license_issue_date`, `@license_expiry_date`)
        ON DUPLICATE KEY UPDATE blood_group_fk = VALUES(blood_group_fk), aadhaar_number = VALUES(aadhaar_number),
            driver_license_number = VALUES(driver_license_number), license_issuing_city = VALUES(license_issuing_city),
            license_issue_date = VALUES(license_issue_date), license_expiry_date = VALUES(license_expiry_date);
        INSERT INTO vehicles (customer_fk, vehicle_type_fk, registration_number, manufacturer_fk, model, manufacturing_year)
        VALUES (`@customer_id`, `@vehicle_type_fk`, `@vehicle_registration_number`, `@vehicle_manufacturer_fk`,
            `@vehicle_model`, `@vehicle_manufacturing_year`)
        ON DUPLICATE KEY UPDATE vehicle_type_fk = VALUES(vehicle_type_fk), registration_number = VALUES(registration_number),
            manufacturer_fk = VALUES(manufacturer_fk), model = VALUES(model), manufacturing_year = VALUES(manufacturing_year);
        SELECT `@customer_id` AS return_id;
    END IF;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_contactsdetail_select //
CREATE PROCEDURE sp_mobile_customer_contactsdetail_select(IN `@customer_id` BIGINT)
BEGIN
    SELECT IFNULL(c1.id, 0) AS contact1_id, c1.first_name AS contact1_first_name, c1.last_name AS contact1_last_name,
           c1.mobile_number AS contact1_mobile_number,
           IFNULL(c2.id, 0) AS contact2_id, c2.first_name AS contact2_first_name, c2.last_name AS contact2_last_name,
           c2.mobile_number AS contact2_mobile_number,
           IFNULL(c3.id, 0) AS contact3_id, c3.first_name AS contact3_first_name, c3.last_name AS contact3_last_name,
           c3.mobile_number AS contact3_mobile_number
    FROM customers c
    LEFT JOIN contacts c1 ON c1.customer_fk = c.id AND c1.slot = 1
    LEFT JOIN contacts c2 ON c2.customer_fk = c.id AND c2.slot = 2
    LEFT JOIN contacts c3 ON c3.customer_fk = c.id AND c3.slot = 3
    WHERE c.id = `@customer_id`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_contactsdetail_upsert //
CREATE PROCEDURE sp_mobile_customer_contactsdetail_upsert(IN `@customer_id` BIGINT,
    IN `@contact1_record_id` INT, IN `@contact2_record_id` INT, IN `@contact3_record_id` INT,
    IN `@contact1_first_name` VARCHAR(50), IN `@contact1_last_name` VARCHAR(50), IN `@contact1_mobile_number` VARCHAR(15),
    IN `@contact2_first_name` VARCHAR(50), IN `@contact2_last_name` VARCHAR(50), IN `@contact2_mobile_number` VARCHAR(15),
    IN `@contact3_first_name` VARCHAR(50), IN `@contact3_last_name` VARCHAR(50), IN `@contact3_mobile_number` VARCHAR(15))
BEGIN
    IF NOT EXISTS (SELECT 1 FROM customers WHERE id = `@customer_id`) THEN
        SELECT 0 AS return_id;
    ELSE
        INSERT INTO contacts (customer_fk, slot, first_name, last_name, mobile_number) VALUES
            (`@customer_id`, 1, `@contact1_first_name`, `@contact1_last_name`, `@contact1_mobile_number`),
            (`@customer_id`, 2, `@contact2_first_name`, `@contact2_last_name`, `@contact2_mobile_number`),
            (`@customer_id`, 3, `@contact3_first_name`, `@contact3_last_name`, `@contact3_mobile_number`)
        ON DUPLICATE KEY UPDATE first_name = VALUES(first_name), last_name = VALUES(last_name),
            mobile_number = VALUES(mobile_number);
        SELECT `@customer_id` AS return_id;
    END IF;
END //

DROP PROCEDURE IF EXISTS sp_mobile_setupcompletion_data_select //
CREATE PROCEDURE sp_mobile_setupcompletion_data_select(IN `@customer_id` BIGINT)
BEGIN
    SELECT address AND driving AND contact AND device AS is_all_steps_complete,
           address AS is_customer_address_details_complete, driving AS is_customer_driving_details_complete,
           contact AS is_customer_contact_details_complete, device AS is_device_setup
    FROM (SELECT EXISTS (SELECT 1 FROM addresses WHERE customer_fk = c.id) AS address,
                 EXISTS (SELECT 1 FROM driving_details WHERE customer_fk = c.id)
                     AND EXISTS (SELECT 1 FROM vehicles WHERE customer_fk = c.id) AS driving,
                 (SELECT COUNT(*) FROM contacts WHERE customer_fk = c.id) = 3 AS contact,
                 IFNULL(c.device_mac_address, '') <> '' AS device
          FROM customers c WHERE c.id = `@customer_id`) steps;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_myalertdata_select //
CREATE PROCEDURE sp_mobile_customer_myalertdata_select(IN `@customer_id` BIGINT)
BEGIN
    SELECT CONCAT(c.first_name, ' ', c.last_name) AS customer_name, a.id AS alert_id, a.customer_fk,
           DATE_FORMAT(a.impact_date_time, '%d/%m/%Y %H:%i') AS impact_date_time
    FROM impact_alerts a JOIN customers c ON c.id = a.customer_fk
    WHERE a.customer_fk = `@customer_id` ORDER BY a.impact_date_time DESC, a.id DESC;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_alertdetail_select //
CREATE PROCEDURE sp_mobile_customer_alertdetail_select(IN `@alert_id` BIGINT)
BEGIN
    SELECT CONCAT(c.first_name, ' ', c.last_name) AS customer_name, ad.address_line_1, ad.address_line_2, ad.city,
           s.name AS state_name, ad.postal_code, a.mobile_number, b.name AS blood_group, d.driver_license_number,
           v.registration_number AS vehicle_registration_number,
           DATE_FORMAT(a.impact_date_time, '%d/%m/%Y %H:%i') AS impact_date_time, a.latitude, a.longitude
    FROM impact_alerts a JOIN customers c ON c.id = a.customer_fk
    LEFT JOIN addresses ad ON ad.customer_fk = c.id LEFT JOIN states s ON s.id = ad.state_fk
    LEFT JOIN driving_details d ON d.customer_fk = c.id LEFT JOIN blood_groups b ON b.id = d.blood_group_fk
    LEFT JOIN vehicles v ON v.customer_fk = c.id
    WHERE a.id = `@alert_id`;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_mytravelhistory_select //
CREATE PROCEDURE sp_mobile_customer_mytravelhistory_select(IN `@customer_fk` BIGINT)
BEGIN
    SELECT t.customer_fk, CONCAT(c.first_name, ' ', c.last_name) AS customer_name, t.id AS travel_id,
           DATE_FORMAT(t.travel_start_date, '%d/%m/%Y') AS travel_start_date,
           DATE_FORMAT(t.travel_end_date, '%d/%m/%Y') AS travel_end_date
    FROM travels t JOIN customers c ON c.id = t.customer_fk
    WHERE t.customer_fk = `@customer_fk` ORDER BY t.travel_start_date DESC;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_feedback_insert //
CREATE PROCEDURE sp_mobile_customer_feedback_insert(IN `@customer_fk` BIGINT, IN `@feedback` TEXT)
BEGIN
    IF NOT EXISTS (SELECT 1 FROM customers WHERE id = `@customer_fk`) THEN
        SELECT 0 AS return_id;
    ELSE
        INSERT INTO feedback (customer_fk, feedback, created_at) VALUES (`@customer_fk`, `@feedback`, NOW());
        SELECT LAST_INSERT_ID() AS return_id;
    END IF;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_mobile_passcode_update //
CREATE PROCEDURE sp_mobile_customer_mobile_passcode_update(IN `@login_id` BIGINT, IN `@mobile_number` VARCHAR(15),
    IN `@mobile_passcode` VARCHAR(4))
BEGIN
    DECLARE v_login_id BIGINT DEFAULT 0;
    SELECT l.id INTO v_login_id FROM logins l JOIN customers c ON c.id = l.customer_fk
    WHERE c.mobile_number = `@mobile_number` AND (`@login_id` = 0 OR l.id = `@login_id`);
    UPDATE logins SET mobile_passcode = `@mobile_passcode` WHERE id = v_login_id;
    SELECT v_login_id AS return_id;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_registerimpact_insert //
CREATE PROCEDURE sp_mobile_customer_registerimpact_insert(IN `@customer_id` BIGINT, IN `@mobile_number` VARCHAR(15),
    IN `@latitude` DOUBLE, IN `@longitude` DOUBLE, IN `@impact_city` VARCHAR(50), IN `@impact_state` VARCHAR(50))
BEGIN
    IF NOT EXISTS (SELECT 1 FROM customers WHERE id = `@customer_id`) THEN
        SELECT 0 AS return_id;
    ELSE
        INSERT INTO impact_alerts (customer_fk, mobile_number, latitude, longitude, impact_city, impact_state, impact_date_time)
        VALUES (`@customer_id`, `@mobile_number`, `@latitude`, `@longitude`, `@impact_city`, `@impact_state`, NOW());
        SELECT LAST_INSERT_ID() AS return_id;
    END IF;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_cancelimpact_update //
CREATE PROCEDURE sp_mobile_customer_cancelimpact_update(IN `@customer_id` BIGINT, IN `@alert_id` BIGINT)
BEGIN
    UPDATE impact_alerts SET is_cancelled = 1
    WHERE id = `@alert_id` AND customer_fk = `@customer_id` AND is_cancelled = 0;
    SELECT IF(ROW_COUNT() > 0, `@alert_id`, 0) AS return_id;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_signup_insert //
CREATE PROCEDURE sp_mobile_customer_signup_insert(IN `@first_name` VARCHAR(50), IN `@last_name` VARCHAR(50),
    IN `@mobile_number` VARCHAR(15), IN `@email_address` VARCHAR(100), IN `@mobile_passcode` VARCHAR(4))
BEGIN
    DECLARE v_customer_id BIGINT DEFAULT 0;
    IF NOT EXISTS (SELECT 1 FROM customers WHERE mobile_number = `@mobile_number`) THEN
        INSERT INTO customers (title_fk, first_name, last_name, mobile_number, email_address)
        VALUES (1, `@first_name`, `@last_name`, `@mobile_number`, `@email_address`);
        SET v_customer_id = LAST_INSERT_ID();
        INSERT INTO logins (customer_fk, mobile_passcode) VALUES (v_customer_id, `@mobile_passcode`);
    END IF;
    SELECT v_customer_id AS return_id;
END //

DROP PROCEDURE IF EXISTS sp_mobile_customer_device_update //
CREATE PROCEDURE sp_mobile_customer_device_update(IN `@customer_id` BIGINT, IN `@device_mac_address` VARCHAR(17))
BEGIN
    UPDATE customers SET device_mac_address = `@device_mac_address` WHERE id = `@customer_id`;
    SELECT IF(EXISTS (SELECT 1 FROM customers WHERE id = `@customer_id`), `@customer_id`, 0) AS return_id;
END //

DELIMITER ;
